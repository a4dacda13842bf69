// Stand-in for the Kingdee Cosmic platform class kd.bos.basedataref.RefenceKey.
package kd.bos.basedataref;

/** Where a reference was found: referencing entity, table and column. */
public class RefenceKey {
    private final String refEntityKey;
    private final String refTable;
    private final String refCol;

    public RefenceKey(String refEntityKey, String refTable, String refCol) {
        this.refEntityKey = refEntityKey;
        this.refTable = refTable;
        this.refCol = refCol;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }

    public String getRefTable() {
        return refTable;
    }

    public String getRefCol() {
        return refCol;
    }

    @Override
    public String toString() {
        return refEntityKey + "." + refTable + "." + refCol;
    }
}
