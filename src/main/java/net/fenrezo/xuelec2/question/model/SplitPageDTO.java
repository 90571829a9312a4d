/*
 * Paging counters total, current and size, carried by RE_PracticeStat's challenge list.
 */
package net.fenrezo.xuelec2.question.model;

public class SplitPageDTO {


    public int total;


    public int current;


    public int size;
}
