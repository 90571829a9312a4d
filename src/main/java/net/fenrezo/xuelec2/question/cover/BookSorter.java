/*
 * Builds the display list of books: a sorted copy of the input, plus a placeholder row at the
 * front when nothing in the input is purchased.
 */
package net.fenrezo.xuelec2.question.cover;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenrezo.xuelec2.question.model.RE_MyBooks;

/**
 * <p>
 * 数据排列工具类:
 * 按购买状态降序排列，没有已购书籍时在最前面插入空项
 */
public class BookSorter {
    /**
     * The input list is left untouched. An empty input yields a list that holds only the
     * placeholder.
     */
    public static List<RE_MyBooks.MyBookDTO> sortByPurchaseState(@NonNull List<RE_MyBooks.MyBookDTO> dataList) {

        List<RE_MyBooks.MyBookDTO> finalList = new ArrayList<>(dataList);

        Collections.sort(finalList, new Comparator<RE_MyBooks.MyBookDTO>() {
            @Override
            public int compare(RE_MyBooks.MyBookDTO o1, RE_MyBooks.MyBookDTO o2) {
                // Subtracting the states orders them 2, 1, 0. Collections.sort is stable, so books
                // with equal state keep their input order.
                return o2.purchaseState - o1.purchaseState;
            }
        });

        if (!hasPurchasedBook(dataList)) {
            RE_MyBooks.MyBookDTO emptyItem = new RE_MyBooks.MyBookDTO();
            emptyItem.isEmptyItem = true;
            finalList.add(0, emptyItem);
        }

        return finalList;
    }

    /**
     * Any state other than STATE_NOT_PURCHASED counts, so a finished book (state 2) also
     * suppresses the placeholder.
     */
    private static boolean hasPurchasedBook(List<RE_MyBooks.MyBookDTO> dataList) {
        boolean hasPurchase = false;
        for (RE_MyBooks.MyBookDTO book : dataList) {
            if (book.purchaseState != RE_MyBooks.MyBookDTO.STATE_NOT_PURCHASED) {
                hasPurchase = true;
                break;
            }
        }
        return hasPurchase;
    }

}
