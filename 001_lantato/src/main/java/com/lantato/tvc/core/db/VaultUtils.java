/*
 * Reads vault details from MQL command output and converts object ids between a dotted four-part
 * string and two 32-bit ints. createVaultInfo runs "pri vault" and fills a VaultInfo by matching
 * line prefixes, while getVaultNames splits the "list vault" output. composeOid splits the vault
 * MXOID and the local id into high and low 16-bit halves, and decomposeOid joins them back, so the
 * two are inverses for four-part ids.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;

import java.math.BigInteger;

public class VaultUtils {

    public static class VaultInfo {

        private String name;
        private String description;
        private int totalObjectCount;
        private String tableSpace;
        private String indexSpace;
        private String suffix;

        public VaultInfo() {
            super();
        }

        /**
         * @return the name
         */
        public String getName() {
            return this.name;
        }

        /**
         * @return the description
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * @return the totalObjectCount
         */
        public int getTotalObjectCount() {
            return this.totalObjectCount;
        }

        /**
         * @return the tableSpace
         */
        public String getTableSpace() {
            return this.tableSpace;
        }

        /**
         * @return the indexSpace
         */
        public String getIndexSpace() {
            return this.indexSpace;
        }

        /**
         * @return the suffix
         */
        public String getSuffix() {
            return this.suffix;
        }

        /**
         * intValue keeps only the low 32 bits, so a suffix of "FFFFFFFF" gives -1; composeOid's
         * unsigned shift still prints that as 65535.65535.
         */
        public int getMXOID() {
            return new BigInteger(this.suffix, 16).intValue();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "Vault[" + paramString() + "]";
        }

        public String paramString() {
            return "name=" + this.name +
            ", description=" + this.description +
            ", totalNrOfObjects=" + this.totalObjectCount +
                    ", tableSpace=" + this.tableSpace +
                    ", indexSpace=" + this.indexSpace +
            ", suffix=" + this.suffix +
            ", mxoid=" + getMXOID();
        }

    }

    private VaultUtils() {
    }

    public static boolean exists(final String vaultName) throws TVCException {
        // Runs a fresh "list vault" query on every call.
        return StringUtils.contains(getVaultNames(), vaultName);
    }

    public static String[] getVaultNames() throws TVCException {
        return StringUtils.split(MQLUtils.mql("list vault"), "\r\n");
    }

    public static VaultInfo getVaultInfo(final String name) throws TVCException {
        return createVaultInfo(name);
    }

    /**
     * Issues one "list vault" query plus one "pri vault" query per vault name.
     */
    public static VaultInfo[] getVaultInfo() throws TVCException {
        final String[] names = getVaultNames();

        final VaultInfo[] ret = new VaultInfo[names.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = createVaultInfo(names[i]);
        }

        return ret;
    }

    public static String composeOid(final VaultInfo vi, final int lxOid) {
        return composeOid(vi.getMXOID(), lxOid);
    }

    public static String composeOid(final String vaultSuffix, final int lxOid) {
        return composeOid(new BigInteger(vaultSuffix, 16).intValue(), lxOid);
    }

    public static String composeOid(final int vaultMXOID, final int lxOid) {
        return (vaultMXOID >>> 16) + "." + (vaultMXOID & 0x0000ffff) + "." + (lxOid >>> 16) + "." + (lxOid & 0x0000ffff);
    }

    public static int[] decomposeOid(final String oid) {
        // XXX Use 64-bit?
        final int[] w = new int[4];

        final String[] tokens = StringUtils.split(oid, ".");
        for (int i = 0; i < 4; i++) {
            w[i] = Integer.parseInt(tokens[i]);
        }

        return new int[] { (w[0] << 16) | w[1], (w[2] << 16) | w[3] };
    }

    public static String[] getTableSuffixAndLXOID(final String oid) {
        final int[] i = decomposeOid(oid);

        return new String[] { toHex(i[0]), Integer.toString(i[1]) };
    }

    private static String toHex(final int i) {
        return StringUtils.leftpad(Integer.toHexString(i), 8, '0');
    }

    /**
     * Each substring offset equals the length of the matched prefix, so changing a prefix string
     * means changing its offset too. Lines matching no prefix are skipped.
     */
    private static VaultInfo createVaultInfo(final String name) throws TVCException {
        // Query the vault
        final String[] result = StringUtils.split(MQLUtils.mql("pri vault \"" + MQLUtils.escapeString(name) + "\""), "\r\n");
        // Declare vault dto
        final VaultInfo v = new VaultInfo();

        v.name = name;

        String line;
        for (String element : result) {
            line = element.trim();
            if (line.startsWith("description")) {
                v.description = line.substring(11).trim();
            } else if (line.startsWith("data tablespace")) {
                v.tableSpace = line.substring(15).trim();
            } else if (line.startsWith("index tablespace")) {
                v.indexSpace = line.substring(16).trim();
            } else if (line.startsWith("suffix")) {
                v.suffix = line.substring(6).trim().toUpperCase();
            } else if (line.startsWith("total number of business objects")) {
                // A count that is not a valid int leaves totalObjectCount at 0 instead of failing
                // the whole lookup.
                try {
                    v.totalObjectCount = Integer.parseInt(line.substring(32).trim());
                } catch (Exception e) {
                    v.totalObjectCount = 0;
                }
            }
        }
        // Add suffix padding
        v.suffix = StringUtils.leftpad(v.suffix, 8, '0');

        // Use empty strings instead of null for missing values
        if (v.tableSpace == null) {
            v.tableSpace = "";
        }
        if (v.indexSpace == null) {
            v.indexSpace = "";
        }
        if (v.description == null) {
            v.description = "";
        }

        return v;
    }

}
