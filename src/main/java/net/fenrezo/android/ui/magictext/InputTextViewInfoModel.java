/*
 * Mutable holder pairing a text string with a string-to-string map. The setter keeps the map
 * reference it is given and the getter returns that same instance; the map stays null until it is
 * set.
 */
package net.fenrezo.android.ui.magictext;

import java.util.HashMap;

public class InputTextViewInfoModel {
    private String mTextContent;
    private HashMap<String, String> mInputInfo;

    public InputTextViewInfoModel() {

    }

    public InputTextViewInfoModel(String textContent) {
        mTextContent = textContent;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }

    public HashMap<String, String> getInputInfo() {
        return mInputInfo;
    }

    public void setInputInfo(HashMap<String, String> inputInfo) {
        mInputInfo = inputInfo;
    }
}
