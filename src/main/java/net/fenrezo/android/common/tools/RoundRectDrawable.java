/*
 * Builds a GradientDrawable with a fill color, a stroke, and a separate radius for each corner,
 * all sizes given in dp. ShapeBuilder, obtained through withColor, stores the values. build()
 * converts the corner radii and stroke width with ScreenUtils.dpToPx and passes them to the
 * private constructor.
 */
package net.fenrezo.android.common.tools;

import android.graphics.drawable.GradientDrawable;

public class RoundRectDrawable extends GradientDrawable {

    /**
     * The only entry point; the fill color is set here and the builder has no setter for it.
     */
    public static ShapeBuilder withColor(int color) {
        return new ShapeBuilder(color);
    }

    /**
     * The parameters run top-left, top-right, bottom-left, bottom-right. setCornerRadii expects
     * top-left, top-right, bottom-right, bottom-left, so the array below swaps the last two.
     */
    private RoundRectDrawable(float cornerTopLeft, float cornerTopRight, float bottomLeft, float bottomRight,
                              int color, int strokeColor, int strokeWidth) {

        setColor(color);
        setStroke(strokeWidth, strokeColor);
        // Each corner gets equal x and y radii, so every corner is a circular arc.
        setCornerRadii(new float[]{cornerTopLeft, cornerTopLeft, cornerTopRight, cornerTopRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    public static class ShapeBuilder {
        private float cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight;
        private int color, strokeColor;
        private float strokeWidth;

        private ShapeBuilder(int color) {
            this.cornerTopLeft = 0;
            this.cornerTopRight = 0;
            this.cornerBottomLeft = 0;
            this.cornerBottomRight = 0;
            // The color default is replaced at once by the argument below; strokeColor keeps this
            // value unless setStrokeColor is called.
            this.color = 0xFFFFFFFF;
            this.strokeColor = 0xFFFFFFFF;
            this.strokeWidth = 0;

            this.color = color;
        }

        public float getCornerTopLeft() {
            return cornerTopLeft;
        }

        public ShapeBuilder setCornerTopLeft(float cornerTopLeft) {
            this.cornerTopLeft = cornerTopLeft;
            return this;
        }

        public float getCornerTopRight() {
            return cornerTopRight;
        }

        public ShapeBuilder setCornerTopRight(float cornerTopRight) {
            this.cornerTopRight = cornerTopRight;
            return this;
        }

        public float getCornerBottomLeft() {
            return cornerBottomLeft;
        }

        public ShapeBuilder setCornerBottomLeft(float cornerBottomLeft) {
            this.cornerBottomLeft = cornerBottomLeft;
            return this;
        }

        public float getCornerBottomRight() {
            return cornerBottomRight;
        }

        public ShapeBuilder setCornerBottomRight(float cornerBottomRight) {
            this.cornerBottomRight = cornerBottomRight;
            return this;
        }

        public int getColor() {
            return color;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public ShapeBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public ShapeBuilder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        /**
         * Overwrites all four corners, including any set before; a later per-corner setter
         * overrides that corner again.
         */
        public ShapeBuilder setCornerRadius(float radius) {
            this.cornerTopLeft = radius;
            this.cornerTopRight = radius;
            this.cornerBottomLeft = radius;
            this.cornerBottomRight = radius;
            return this;
        }

        /**
         * Sizes stay in dp until this point, so the conversion uses the screen density at build
         * time.
         */
        public RoundRectDrawable build() {
            return new RoundRectDrawable(
                    ScreenUtils.dpToPx(cornerTopLeft),
                    ScreenUtils.dpToPx(cornerTopRight),
                    ScreenUtils.dpToPx(cornerBottomLeft),
                    ScreenUtils.dpToPx(cornerBottomRight),
                    color,
                    strokeColor,
                    ScreenUtils.dpToPx(strokeWidth));
        }
    }
}
