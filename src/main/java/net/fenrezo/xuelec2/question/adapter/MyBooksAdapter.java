package net.fenrezo.xuelec2.question.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.model.RE_MyBooks;

/**
 * Rows of MyBooksActivity: a book's name and price, with a buy button on books not yet bought.
 * The placeholder item (no book bought) shows a hint only.
 */
public class MyBooksAdapter extends BaseQuickAdapter<RE_MyBooks.MyBookDTO, BaseViewHolder> {

    public MyBooksAdapter() {
        super(R.layout.item_my_book);
    }

    @Override
    protected void convert(BaseViewHolder helper, RE_MyBooks.MyBookDTO item) {
        boolean buyable = !item.isEmptyItem && item.purchaseState == RE_MyBooks.MyBookDTO.STATE_NOT_PURCHASED;
        helper.setText(R.id.my_book_name, item.isEmptyItem ? "还没有已购书籍" : item.bookName)
                .setText(R.id.my_book_price, item.isEmptyItem ? "" : String.format("¥%s", item.price));
        helper.getView(R.id.my_book_buy).setVisibility(buyable ? android.view.View.VISIBLE : android.view.View.GONE);
        helper.addOnClickListener(R.id.my_book_buy);
    }
}
