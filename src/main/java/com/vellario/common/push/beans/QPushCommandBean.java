/*
 * Result of one push command, built through Builder and sent as a Parcelable in a broadcast.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Enums
 * are sent as their ordinal, with -1 for null, and extra goes through Parcel.writeValue.
 */
package com.vellario.common.push.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;

/**
 * 命令（注册、注销、设置和取消别名）的结果，以 Parcelable 放进发给接收器的广播
 */
public class QPushCommandBean implements Parcelable {

    private int code;

    private String message;

    private BrandType brandType;

    private CommandType commandType;

    private String commandResult;

    /**
     * 平台给出的原始结果，须可序列化（Serializable 或 Parcelable）才能随广播传递
     */
    private Object extra;

    public QPushCommandBean() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public BrandType getBrandType() { return brandType; }
    public void setBrandType(BrandType brandType) { this.brandType = brandType; }
    public CommandType getCommandType() { return commandType; }
    public void setCommandType(CommandType commandType) { this.commandType = commandType; }
    public String getCommandResult() { return commandResult; }
    public void setCommandResult(String commandResult) { this.commandResult = commandResult; }
    public Object getExtra() { return extra; }
    public void setExtra(Object extra) { this.extra = extra; }

    @Override
    public String toString() {
        return "QPushCommandBean{code=" + code + ", message=" + message + ", brandType=" + brandType
                + ", commandType=" + commandType + ", commandResult=" + commandResult + ", extra=" + extra + "}";
    }

    /**
     * Reads in exactly writeToParcel's order. Each ordinal is turned back through values(), so
     * both ends need the same enum constant order, and -1 restores null.
     */
    protected QPushCommandBean(Parcel in) {
        code = in.readInt();
        message = in.readString();
        int brand = in.readInt();
        brandType = brand < 0 ? null : BrandType.values()[brand];
        int command = in.readInt();
        commandType = command < 0 ? null : CommandType.values()[command];
        commandResult = in.readString();
        // Uses the class loader of this class to rebuild a Parcelable or Serializable extra.
        extra = in.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        // A null brand is written as -1, which the reading side turns back into null.
        dest.writeInt(brandType == null ? -1 : brandType.ordinal());
        dest.writeInt(commandType == null ? -1 : commandType.ordinal());
        dest.writeString(commandResult);
        // writeValue only accepts types that Parcel knows, so any other extra makes it throw at
        // this point.
        dest.writeValue(extra);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<QPushCommandBean> CREATOR = new Creator<QPushCommandBean>() {
        @Override
        public QPushCommandBean createFromParcel(Parcel in) {
            return new QPushCommandBean(in);
        }

        @Override
        public QPushCommandBean[] newArray(int size) {
            return new QPushCommandBean[size];
        }
    };

    public static class Builder {

        /**
         * Every setter writes into this one bean. build returns this same instance, so calling a
         * setter after build changes the bean that was already handed out.
         */
        private final QPushCommandBean bean = new QPushCommandBean();

        public Builder code(int code) {
            bean.code = code;
            return this;
        }

        public Builder message(String message) {
            bean.message = message;
            return this;
        }

        public Builder brandType(BrandType brandType) {
            bean.brandType = brandType;
            return this;
        }

        public Builder commandType(CommandType commandType) {
            bean.commandType = commandType;
            return this;
        }

        public Builder commandResult(String commandResult) {
            bean.commandResult = commandResult;
            return this;
        }

        public Builder extra(Object extra) {
            bean.extra = extra;
            return this;
        }

        public QPushCommandBean build() {
            return bean;
        }
    }
}
