/*
 * Holds one message payload as a plain bean with getters and setters: a nested aps object, a
 * nested work object and eleven string fields. It implements Parcelable so it can be passed
 * between Android components. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. That order is not the
 * order the fields are declared in, so any field that is added or moved must change both methods
 * in step.
 */
package net.fenrezo.android.common.push;

import android.os.Parcel;
import android.os.Parcelable;

public class M_PUSH implements Parcelable {

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel, so it must stay public, static and named exactly CREATOR.
     */
    public static final Parcelable.Creator<M_PUSH> CREATOR = new Parcelable.Creator<M_PUSH>() {
        @Override
        public M_PUSH createFromParcel(Parcel source) {
            return new M_PUSH(source);
        }

        @Override
        public M_PUSH[] newArray(int size) {
            return new M_PUSH[size];
        }
    };

    private M_Push_Aps aps;

    private String contentType;

    private String notificationId;

    private String messageId;

    private String inboxId;

    private String messageType;

    private String functionId;

    private String functionType;

    private String userIds;

    private String schoolId;

    private String kidId;

    private M_Push_Work work;

    private String extra;

    /**
     * The empty constructor leaves every field null, which lets the bean be filled through its
     * setters or by reflection-based JSON mapping.
     */
    public M_PUSH() {
    }

    /**
     * Reads the values in the exact sequence writeToParcel wrote them: aps, contentType,
     * notificationId, userIds, work, then the remaining seven strings. If the two sequences drift
     * apart, values land in the wrong fields or the read fails.
     */
    protected M_PUSH(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found;
        // a null written on the other side comes back as null.
        aps = in.readParcelable(M_Push_Aps.class.getClassLoader());
        contentType = in.readString();
        notificationId = in.readString();
        userIds = in.readString();
        work = in.readParcelable(M_Push_Work.class.getClassLoader());
        messageId = in.readString();
        inboxId = in.readString();
        messageType = in.readString();
        functionId = in.readString();
        functionType = in.readString();
        schoolId = in.readString();
        kidId = in.readString();
        extra = in.readString();
    }

    public M_Push_Aps getAps() {
        return aps;
    }

    public void setAps(M_Push_Aps aps) {
        this.aps = aps;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public M_Push_Work getWork() {
        return work;
    }

    public void setWork(M_Push_Work work) {
        this.work = work;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getInboxId() {
        return inboxId;
    }

    public void setInboxId(String inboxId) {
        this.inboxId = inboxId;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested objects are written with flags 0, and null fields are allowed, because Parcel
        // writes a null marker for them. The sequence here must mirror the constructor above field
        // for field.
        dest.writeParcelable(this.aps, 0);
        dest.writeString(this.contentType);
        dest.writeString(this.notificationId);
        dest.writeString(this.userIds);
        dest.writeParcelable(this.work, 0);
        dest.writeString(this.messageId);
        dest.writeString(this.inboxId);
        dest.writeString(this.messageType);
        dest.writeString(this.functionId);
        dest.writeString(this.functionType);
        dest.writeString(this.schoolId);
        dest.writeString(this.kidId);
        dest.writeString(this.extra);
    }
}
