/*
 * Serializable value with getters only; nothing here assigns the two fields, so they stay null
 * unless deserialization fills them.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;

/**
 * 描述：知识点（接口字段 tName、tUrl）
 */
public class M_KnowledgePoint implements Serializable {

    private String tName;
    private String tUrl;

    public String gettName() {
        return tName;
    }

    public String gettUrl() {
        return tUrl;
    }
}
