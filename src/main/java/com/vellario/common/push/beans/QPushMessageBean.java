/*
 * Holds one incoming push message, either a notification or a pass-through, created through
 * Builder and put into a broadcast as a Parcelable. The Parcel constructor reads title, content,
 * notifyId, selfDefineString, the two enum ordinals and extra in exactly the order writeToParcel
 * writes them. Changing one side alone misaligns every later field.
 */
package com.vellario.common.push.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.PushType;

/**
 * 推送来的一条消息（通知或透传），以 Parcelable 放进发给接收器的广播
 */
public class QPushMessageBean implements Parcelable {

    private String title;

    private String content;

    /**
     * Id of the notification, 0 when never set.
     */
    private int notifyId;

    /**
     * 自定义内容
     */
    private String selfDefineString;

    private BrandType brandType;

    private PushType pushType;

    /**
     * 平台给出的原始消息，须可序列化（Serializable 或 Parcelable）才能随广播传递
     */
    private Object extra;

    public QPushMessageBean() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getNotifyId() { return notifyId; }
    public void setNotifyId(int notifyId) { this.notifyId = notifyId; }
    public String getSelfDefineString() { return selfDefineString; }
    public void setSelfDefineString(String selfDefineString) { this.selfDefineString = selfDefineString; }
    public BrandType getBrandType() { return brandType; }
    public void setBrandType(BrandType brandType) { this.brandType = brandType; }
    public PushType getPushType() { return pushType; }
    public void setPushType(PushType pushType) { this.pushType = pushType; }
    public Object getExtra() { return extra; }
    public void setExtra(Object extra) { this.extra = extra; }

    @Override
    public String toString() {
        return "QPushMessageBean{title=" + title + ", content=" + content + ", notifyId=" + notifyId
                + ", selfDefineString=" + selfDefineString + ", brandType=" + brandType + ", pushType=" + pushType
                + ", extra=" + extra + "}";
    }

    /**
     * A negative value means the enum was null when written, and a non-negative one indexes
     * values(), so sender and receiver must share the enum order.
     */
    protected QPushMessageBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        notifyId = in.readInt();
        selfDefineString = in.readString();
        int brand = in.readInt();
        brandType = brand < 0 ? null : BrandType.values()[brand];
        int type = in.readInt();
        pushType = type < 0 ? null : PushType.values()[type];
        // readValue rebuilds extra from the type tag that writeValue stored, using this class's
        // class loader to find Parcelable or Serializable classes.
        extra = in.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(notifyId);
        dest.writeString(selfDefineString);
        dest.writeInt(brandType == null ? -1 : brandType.ordinal());
        // Both enums are sent as ordinals, with -1 standing for null. For example,
        // NOTIFICATION_MESSAGE is sent as 0 and THROUGH_MESSAGE as 1, since PushType declares them
        // in that order.
        dest.writeInt(pushType == null ? -1 : pushType.ordinal());
        // Parcel.writeValue throws for a value it cannot write, so an extra that cannot be
        // serialized fails here rather than on the receiving side.
        dest.writeValue(extra);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<QPushMessageBean> CREATOR = new Creator<QPushMessageBean>() {
        @Override
        public QPushMessageBean createFromParcel(Parcel in) {
            return new QPushMessageBean(in);
        }

        @Override
        public QPushMessageBean[] newArray(int size) {
            return new QPushMessageBean[size];
        }
    };

    public static class Builder {

        /**
         * Each Builder owns one bean, and build returns it without copying. So one Builder yields
         * one object, and later setter calls still change it.
         */
        private final QPushMessageBean bean = new QPushMessageBean();

        public Builder title(String title) {
            bean.title = title;
            return this;
        }

        public Builder content(String content) {
            bean.content = content;
            return this;
        }

        public Builder notifyId(int notifyId) {
            bean.notifyId = notifyId;
            return this;
        }

        public Builder selfDefineString(String selfDefineString) {
            bean.selfDefineString = selfDefineString;
            return this;
        }

        public Builder brandType(BrandType brandType) {
            bean.brandType = brandType;
            return this;
        }

        public Builder pushType(PushType pushType) {
            bean.pushType = pushType;
            return this;
        }

        public Builder extra(Object extra) {
            bean.extra = extra;
            return this;
        }

        public QPushMessageBean build() {
            return bean;
        }
    }
}
