/*
 * Geometry helpers for turning a chart by touch. They map a point to an angle in radians around a
 * center, with screen y flipped so up is positive. They also report how far a drag turned while it
 * stayed in one quadrant.
 */
package net.fenrezo.android.ui.widget.chart.render;

import android.graphics.PointF;

public class AngleUtils {

    public static final double TWO_PI = 2 * Math.PI;

    public static double angleDeltaInSameQuadrant(PointF startEvent, PointF endEvent, PointF center) {
        int startQuadrant = getQuadrant(startEvent, center);
        int endQuadrant = getQuadrant(endEvent, center);
        double startAngle = getAngle(startEvent, center);
        double endAngle = getAngle(endEvent, center);
        // 只返回同一象限内的移动角度（跨象限时返回0）
        return startQuadrant == endQuadrant ? (startAngle - endAngle) : (0);
    }

    /**
     * Uses atan of y over x, whose range is (-π/2, π/2), and normalizeAngle lifts negative
     * results. For example, x1 = 1 and y1 = -1 give -π/4, which becomes 7π/4.
     */
    public static double getAngle(PointF point, PointF center) {
        float x1 = point.x - center.x;
        float y1 = center.y - point.y;
        double angle = Math.atan(y1 / x1);
        angle = normalizeAngle(angle);
        return angle;
    }

    /**
     * Quadrants count counterclockwise on the screen, where y grows downward: above-right is 1 and
     * below-right is 4. A point on either axis through the center gives -1, so two on-axis points
     * count as the same quadrant.
     */
    public static int getQuadrant(PointF event, PointF center) {
        float x = event.x;
        float y = event.y;
        if (x > center.x) {
            if (y > center.y) {
                return 4;
            } else if (y < center.y) {
                return 1;
            }
        } else if (x < center.x) {
            if (y > center.y) {
                return 3;
            } else if (y < center.y) {
                return 2;
            }
        }
        return -1;
    }

    public static double normalizeAngle(double angle) {
        while (angle < 0) {
            angle += TWO_PI;
        }
        return angle % TWO_PI;
    }
}
