// Stand-in for the photo picker's SelectModel (com.sollalor.photopicker): how many pictures the
// picker lets the user choose. Its text is the number that PhotoPickerIntent puts in "select_count_mode".
package com.sollalor.photopicker;

public enum SelectModel {
    SINGLE;

    @Override
    public String toString() {
        return String.valueOf(ordinal());
    }
}
