// Stand-in for the UMeng share SDK (com.umeng.socialize.shareboard.ShareBoardConfig): the texts of the share
// board that ShareAction.open shows as a plain dialog; not the real SDK.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private String titleText;
    private String cancelButtonText;
    private boolean cancelButtonVisible = true;
    /** Kept for the caller; the plain dialog draws no item icons, so no shape is drawn. */
    private int menuItemBackgroundShape = BG_SHAPE_CIRCULAR;

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        menuItemBackgroundShape = shape;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }

    public int getMenuItemBackgroundShape() {
        return menuItemBackgroundShape;
    }
}
