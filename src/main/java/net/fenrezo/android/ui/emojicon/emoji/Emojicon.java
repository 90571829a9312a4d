/*
 * Holds one emoji, either as display text or as a code point plus a one-character symbol, and can
 * be passed through Android Parcels. The constructors and factory methods fill only some fields:
 * createWithSymbol sets only codePoint and symbol, while fromCodePoint, fromChar and fromString
 * set only text. Equality and hashing look only at text, so two instances built by
 * createWithSymbol both have null text and compare equal. writeToParcel writes codePoint, symbol
 * and text in the same order that the Parcel constructor reads them back.
 */
package net.fenrezo.android.ui.emojicon.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Emojicon implements Parcelable {


    public static final Parcelable.Creator<Emojicon> CREATOR = new Parcelable.Creator<Emojicon>() {
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
    private char symbol;
    private int codePoint;
    private String text;

    public Emojicon(int codePoint, char symbol, String text) {
        this.codePoint = codePoint;
        this.symbol = symbol;
        this.text = text;
    }

    public Emojicon(Parcel in) {
        codePoint = in.readInt();
        // The symbol is stored as a widened int by writeInt, so it is narrowed back to char here.
        symbol = (char) in.readInt();
        text = in.readString();
    }

    private Emojicon() {
    }

    public Emojicon(String text) {//plain emoji
        this.text = text;
    }

    public static Emojicon createWithSymbol(int codePoint, int symbol) {
        Emojicon e = new Emojicon();
        e.codePoint = codePoint;
        e.symbol = (char) symbol;
        return e;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        emoji.text = codePointToString(codePoint);
        return emoji;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emoji = new Emojicon();
        emoji.text = Character.toString(ch);
        return emoji;
    }

    public static Emojicon fromString(String str) {
        Emojicon emoji = new Emojicon();
        emoji.text = str;
        return emoji;

    }

    public static final String codePointToString(int codePoint) {
        int charCount = Character.charCount(codePoint);
        // A code point outside the Basic Multilingual Plane, such as 0x1F600, gives charCount 2,
        // and toChars turns it into a surrogate pair. A code point inside the plane becomes a
        // single char.
        return (charCount == 1) ? String.valueOf((char) codePoint) : new String(Character.toChars(codePoint));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codePoint);
        dest.writeInt(symbol);
        dest.writeString(text);
    }

    public char getSymbol() {
        return symbol;
    }

    public int getCodePoint() {
        return codePoint;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Only text is compared; codePoint and symbol play no part in equality.
        return (o instanceof Emojicon) && (text == null ? ((Emojicon) o).text == null : text.equals(((Emojicon) o).text));
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Alignment {
    }
}
