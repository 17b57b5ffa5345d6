/*
 * Abstract value type describing a span of time with a kind, item list, count, label, source and
 * start and end times, built through the nested Builder returned by builder().
 */
package net.ixdarix;

import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.QosTier;

import java.util.List;

public abstract class TimedSection {

    public static Builder builder() {
        return new TimedSectionImpl.Builder();
    }

    public abstract ClientInfo getKind();

    public abstract List getItems();

    public abstract Integer getCount();

    public abstract String getLabel();

    public abstract QosTier getSource();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract static class Builder {
        public abstract TimedSection build();

        public abstract Builder setKind(ClientInfo kind);

        public abstract Builder setItems(List items);

        /**
         * The public count and label setters hand off to package-private internal setters;
         * setCount boxes the int into the Integer that setCountInternal takes.
         */
        public Builder setCount(int count){
            return setCountInternal(count);
        }

        abstract Builder setCountInternal(Integer count);

        public Builder setLabel(String label){
            return setLabelInternal(label);
        }

        abstract Builder setLabelInternal(String label);

        public abstract Builder setSource(QosTier source);

        public abstract Builder setStartTime(long startTime);

        public abstract Builder setEndTime(long endTime);
    }
}
