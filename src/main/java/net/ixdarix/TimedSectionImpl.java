/*
 * Immutable value of TimedSection, built by its Builder. Each setter stores one field and returns
 * the same builder for chaining, and build() passes all current fields to the private constructor.
 * Count and label have package-private setters, so only code in this package sets them directly.
 */
package net.ixdarix;

import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.QosTier;

import java.util.List;

/**
 * Value built by TimedSection.builder(). Fields never set stay null, or 0 for the two times.
 */
final class TimedSectionImpl extends TimedSection {

    private final ClientInfo kind;
    /**
     * Stored as given without a copy, so later changes to the caller's list show through getItems.
     */
    private final List items;
    private final Integer count;
    private final String label;
    private final QosTier source;
    private final long startTime;
    private final long endTime;

    /**
     * Private, so the nested Builder's build() is the only place that creates instances.
     */
    private TimedSectionImpl(ClientInfo kind, List items, Integer count, String label, QosTier source,
            long startTime, long endTime) {
        this.kind = kind;
        this.items = items;
        this.count = count;
        this.label = label;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public ClientInfo getKind() {
        return kind;
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    public Integer getCount() {
        return count;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public QosTier getSource() {
        return source;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    static final class Builder extends TimedSection.Builder {

        private ClientInfo kind;
        private List items;
        private Integer count;
        private String label;
        private QosTier source;
        private long startTime;
        private long endTime;

        /**
         * Each call returns a new value from the current fields. Later setter calls do not change
         * values already built, although a list passed in stays shared.
         */
        @Override
        public TimedSection build() {
            return new TimedSectionImpl(kind, items, count, label, source, startTime, endTime);
        }

        @Override
        public TimedSection.Builder setKind(ClientInfo kind) {
            this.kind = kind;
            return this;
        }

        @Override
        public TimedSection.Builder setItems(List items) {
            this.items = items;
            return this;
        }

        /**
         * Package-private, unlike the public setters, so code outside this package cannot set the
         * count here.
         */
        @Override
        TimedSection.Builder setCountInternal(Integer count) {
            this.count = count;
            return this;
        }

        @Override
        TimedSection.Builder setLabelInternal(String label) {
            this.label = label;
            return this;
        }

        @Override
        public TimedSection.Builder setSource(QosTier source) {
            this.source = source;
            return this;
        }

        /**
         * Start and end are stored independently; nothing checks that end comes after start.
         */
        @Override
        public TimedSection.Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        @Override
        public TimedSection.Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }
    }
}
