/*
 * Carries a print model's two identifiers and its uData string, and can be passed through a
 * Parcel.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MPPrintModel implements Parcelable {
    public String mdlId;
    public int modelId;
    public String uData;

    public MPPrintModel(){

    }

    public MPPrintModel(String mdlId, int modelId, String uData) {
        this.mdlId = mdlId;
        this.modelId = modelId;
        this.uData = uData;
    }

    /**
     * Field order must match writeToParcel as string, int, string; changing one side without the
     * other shifts every later value.
     */
    protected MPPrintModel(Parcel in) {
        mdlId = in.readString();
        modelId = in.readInt();
        uData = in.readString();
    }

    public static final Creator<MPPrintModel> CREATOR = new Creator<MPPrintModel>() {
        @Override
        public MPPrintModel createFromParcel(Parcel in) {
            return new MPPrintModel(in);
        }

        @Override
        public MPPrintModel[] newArray(int size) {
            return new MPPrintModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mdlId);
        dest.writeInt(modelId);
        dest.writeString(uData);
    }
}
