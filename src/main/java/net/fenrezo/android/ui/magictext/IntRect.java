/*
 * A mutable integer rectangle of left, top, right and bottom edges, compared by value through
 * equals or directly against four coordinates through matches.
 */
package net.fenrezo.android.ui.magictext;

public class IntRect {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public IntRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object obj) {
        // Two rectangles are equal only when all four edges match; any other type, including null,
        // gives false.
        if (obj instanceof IntRect) {
            IntRect rect = (IntRect) obj;
            return (rect.getRight() == this.right)
                    && (rect.getBottom() == this.bottom)
                    && (rect.getLeft() == this.left)
                    && (rect.getTop() == this.top);
        }
        return false;
    }

    /**
     * The same test as equals, but against raw coordinates, so the caller needs no IntRect.
     */
    public boolean matches(int left, int top, int right, int bottom) {
        return (this.right == right) && (this.bottom == bottom) && (this.left == left) && (this.top == top);
    }
}
