package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 可选的标签项 (航司, 订单类型): id, 显示名, 提交值, 是否选中
 */
public class AirLine {

    private int id;

    private String alName;

    /**
     * The value sent to the page for this entry, e.g. "美食" for the food orders; "" for "all".
     */
    private String value;

    private boolean selected;

    public AirLine() {
    }

    public AirLine(int id, String alName, String value) {
        this.id = id;
        this.alName = alName;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlName() {
        return alName;
    }

    public void setAlName(String alName) {
        this.alName = alName;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "AirLine{" +
                "id=" + id +
                ", alName='" + alName + '\'' +
                ", value='" + value + '\'' +
                ", selected=" + selected +
                '}';
    }
}
