package android.support.v7.widget.b;

import android.support.v7.f.g;
import android.support.v7.widget.RecyclerView;

/**
 * Relays every list-change callback to the object held in `a`, passing positions, counts and
 * payload through unchanged.
 */
public abstract class a_2<T2> extends g.b_2<T2> {
    final RecyclerView.a_2 a;

    public a_2(RecyclerView.a_2 adapter2) {
        this.a = adapter2;
    }

    @Override
    public void a(int position, int count) {
        this.a.c(position, count);
    }

    @Override
    public void b(int position, int count) {
        this.a.d(position, count);
    }

    @Override
    public void c(int fromPosition, int toPosition) {
        this.a.b(fromPosition, toPosition);
    }

    @Override
    public void d(int position, int count) {
        this.a.a_(position, count);
    }

    @Override
    public void a(int position, int count, Object payload) {
        this.a.a(position, count, payload);
    }
}
