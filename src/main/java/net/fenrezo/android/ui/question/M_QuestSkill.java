package net.fenrezo.android.ui.question;

import java.io.Serializable;

/**
 * 描述：题目关联的能力项（只作 M_Question 列表的元素类型）
 */
public class M_QuestSkill implements Serializable {
}
