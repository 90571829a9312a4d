/*
 * Binds each purchase record to a row built from a single layout. The pay time becomes a
 * Chinese-formatted date followed by 购买了, and the book name, price, order id and payment channel
 * fill labelled text fields. The book cover loads through ImageLoader with one shared option.
 */
package net.fenrezo.xuelec2.question.adapter;

import android.widget.ImageView;

import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.core.image.option.ImageOption;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.model.Re_BuyRecordList;

public class BuyRecordAdapter extends BaseRecyclerAdapter<Re_BuyRecordList.RecordsBean, RecyclerImageHolder> {

    /**
     * One option instance is shared by every row, and its placeholder resource is set only once,
     * in the constructor.
     */
    private ImageOption imageOptions = new ImageOption();

    public BuyRecordAdapter() {
        super(R.layout.c6);
        imageOptions.setResId(R.mipmap.b6);
        imageOptions.setResizeWidth(R.mipmap.b6);
    }

    @Override
    protected void convert(RecyclerImageHolder helper, Re_BuyRecordList.RecordsBean item) {
        // The money and order id are inserted with %s exactly as they come, so a money value of
        // 12.5 shows as 价    格：¥12.5 with no rounding or currency formatting here.
        helper.setText(R.id.a0i, String.format("%s 购买了",
                DateUtil.formatDate(item.payTime, "yyyy年MM月dd日 HH:mm")))
                .setText(R.id.a5k, item.bookName)
                .setText(R.id.a0h, String.format("价    格：¥%s", item.money))
                .setText(R.id.a3k, String.format("订单号：%s", item.orderId));
        // The cover is bound on every convert call, so a recycled row requests the new item's icon
        // instead of keeping the previous one.
        ImageLoader.bindImage((ImageView) helper.getView(R.id.nb), item.bookIcon, imageOptions);
        helper.setText(R.id.a3s, String.format("支    付：%s", item.payChannelName));
    }
}
