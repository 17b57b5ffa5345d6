/*
 * Immutable value implementation of NetworkConnectionInfo holding a network type and a mobile
 * subtype, either of which may be null. Instances come only from the nested Builder, since the
 * constructor is private; the builder's fields start null and build passes whatever has been set
 * into a new instance. equals, hashCode and toString are all based on these two fields.
 */
package net.ixdarix;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;

final class NetworkConnectionInfoImpl extends NetworkConnectionInfo {

    private final NetworkConnectionInfo.NetworkType networkType;
    private final NetworkConnectionInfo.MobileSubtype mobileSubtype;

    private NetworkConnectionInfoImpl(NetworkConnectionInfo.NetworkType networkType, NetworkConnectionInfo.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public NetworkConnectionInfo.MobileSubtype getMobileSubtype() {
        return mobileSubtype;
    }

    @Override
    public NetworkConnectionInfo.NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Compares with any NetworkConnectionInfo through its getters, not only this class, and
        // treats two nulls as equal.
        if (o instanceof NetworkConnectionInfo) {
            NetworkConnectionInfo that = (NetworkConnectionInfo) o;
            return (networkType == null ? that.getNetworkType() == null : networkType.equals(that.getNetworkType()))
                    && (mobileSubtype == null ? that.getMobileSubtype() == null : mobileSubtype.equals(that.getMobileSubtype()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is mixed in by multiplying by 1000003 and then XOR-ing, with 0 for
        // null, so equal field pairs give equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (networkType == null) ? 0 : networkType.hashCode();
        h$ *= 1000003;
        h$ ^= (mobileSubtype == null) ? 0 : mobileSubtype.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "NetworkConnectionInfo{"
                + "networkType=" + networkType + ", "
                + "mobileSubtype=" + mobileSubtype
                + "}";
    }

    /**
     * Setters return the builder for chaining; build does not reset the fields, so one builder can
     * produce several instances.
     */
    static final class Builder extends NetworkConnectionInfo.Builder {

        private NetworkConnectionInfo.NetworkType networkType;
        private NetworkConnectionInfo.MobileSubtype mobileSubtype;

        @Override
        public NetworkConnectionInfo build() {
            return new NetworkConnectionInfoImpl(networkType, mobileSubtype);
        }

        @Override
        public NetworkConnectionInfo.Builder setMobileSubtype(NetworkConnectionInfo.MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override
        public NetworkConnectionInfo.Builder setNetworkType(NetworkConnectionInfo.NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }
    }
}
