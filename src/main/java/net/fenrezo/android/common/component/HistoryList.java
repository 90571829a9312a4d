/*
 * Keeps a size-capped history without duplicates. New entries go either at startIndex or at the
 * end, and once the list is full an entry is evicted from the other side. Entries before
 * startIndex are kept in place by front insertion, and toJson can leave them out. fromJson and
 * toJson convert the list through JsonUtils.
 */
package net.fenrezo.android.common.component;

import android.text.TextUtils;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.ui.JsonUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 历史记录用列表
 */

public class HistoryList<T> {

    private int startIndex = 0;
    private int maxSize = Integer.MAX_VALUE;
    private LinkedList<T> items;
    private boolean appendToEnd;

    public HistoryList() {
        items = new LinkedList<>();
    }

    public HistoryList(int size) {
        this.maxSize = size;
        items = new LinkedList<>();
    }

    /**
     * Copies the items only; maxSize stays unbounded unless setMaxSize is called afterwards.
     */
    public HistoryList(List<T> items) {
        this.items = new LinkedList<>(items);
    }

    public static <T> HistoryList<T> fromJson(String json, Class<T> tClass) {
        List<T> list = JsonUtils.parseList(json, tClass);
        if (CollectionUtils2.isEmpty(list)) {
            return new HistoryList<>();
        }
        return new HistoryList<>(list);
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void addAll(int index, List<T> addItems) {
        items.addAll(index, addItems);
    }

    /**
     * Returns false for null, empty strings and entries already present by equals.
     */
    public boolean add(T item) {
        if (item == null) {
            return false;
        }

        if (item instanceof String && TextUtils.isEmpty((String) item)) {
            return false;
        }
        if (items.contains(item)) {
            return false;
        }
        // Checked before inserting, so a full list grows by one and then shrinks back. Example:
        // maxSize 3, startIndex 0, [a,b,c], add d at the front gives [d,a,b].
        boolean backExceed = items.size() >= maxSize;
        if (appendToEnd) {
            items.addLast(item);
            // In append mode the entry at startIndex is evicted, so entries ahead of it survive.
            if (backExceed) {
                items.remove(startIndex);
            }
        } else {
            items.add(startIndex, item);
            if (backExceed) {
                items.removeLast();
            }
        }
        return true;
    }

    /**
     * 新元素追加在最后
     */
    public void setAppendToEnd(boolean appendToEnd) {
        this.appendToEnd = appendToEnd;
    }

    public String toJson(boolean ignoreStart) {
        // With ignoreStart set, only entries from startIndex onward are written.
        if (ignoreStart && startIndex != 0) {
            LinkedList<T> validList = new LinkedList<>();
            for (int i = startIndex; i < items.size(); i++) {
                validList.add(items.get(i));
            }
            return JsonUtils.toJson(validList);
        } else {
            return JsonUtils.toJson(items);
        }
    }

    public int size() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

}
