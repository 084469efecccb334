package com.lorvador.components.indexbar.bean;

/**
 * An entry of an indexed list. Its index tag (the letter shown in the IndexBar and above its
 * group) and its sort key are filled by IndexBar's data helper from getTarget(), unless the
 * entry says it needs no conversion and keeps a tag of its own. No pinyin conversion is done:
 * the target must already be Latin text (the English name or pinyin of a city), its first letter
 * is the tag, and anything else gets "#".
 */
public abstract class BaseIndexPinyinBean {

    private String baseIndexTag;
    private String baseIndexPinyin;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    /**
     * The text the tag and sort key come from.
     */
    public abstract String getTarget();

    /**
     * false for entries whose tag is set by hand, such as list headers.
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    /**
     * The title drawn above the entry's group.
     */
    public String getSuspensionTag() {
        return baseIndexTag;
    }
}
