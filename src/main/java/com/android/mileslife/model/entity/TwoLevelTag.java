/*
 * Holds an outer tag's name and arguments together with a list of InnerLevel entries under it.
 */
package com.android.mileslife.model.entity;

import java.util.List;

public class TwoLevelTag {

    private String outTagName;
    private String outTagArgs;
    /**
     * Stays null after either constructor until setInnerLevels is called, so readers have to
     * expect null as well as an empty list.
     */
    private List<InnerLevel> innerLevels;

    public TwoLevelTag() {
    }

    public TwoLevelTag(String outTagName, String outTagArgs) {
        this.outTagName = outTagName;
        this.outTagArgs = outTagArgs;
    }

    public String getOutTagArgs() {
        return outTagArgs;
    }

    public void setOutTagArgs(String outTagArgs) {
        this.outTagArgs = outTagArgs;
    }

    public String getOutTagName() {
        return outTagName;
    }

    public void setOutTagName(String outTagName) {
        this.outTagName = outTagName;
    }

    public List<InnerLevel> getInnerLevels() {
        return innerLevels;
    }

    public void setInnerLevels(List<InnerLevel> innerLevels) {
        this.innerLevels = innerLevels;
    }

    /**
     * innerLevels prints through List.toString, which uses each InnerLevel's own toString, or as
     * null when unset.
     */
    @Override
    public String toString() {
        return "TwoLevelTag{" +
                "outTagName='" + outTagName + '\'' +
                ", outTagArgs='" + outTagArgs + '\'' +
                ", innerLevels=" + innerLevels +
                '}';
    }
}
