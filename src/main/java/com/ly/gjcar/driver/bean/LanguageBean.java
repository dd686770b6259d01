/*
 * Mutable holder for one language option: a name plus four boolean flags that start as false. The
 * flag in field isNew is read through isNew() and written through setNew(), not a setIsNew method.
 */
package com.ly.gjcar.driver.bean;

public class LanguageBean {
    private boolean chinese;
    private boolean choose;
    private boolean custom;
    private boolean isNew;
    private String name;

    public String getName() {
        return name;
    }

    public boolean isChinese() {
        return chinese;
    }

    public boolean isChoose() {
        return choose;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setChinese(boolean chinese) {
        this.chinese = chinese;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
