// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.EntryState.
package kd.bos.form.control;

public class EntryState {

    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(int... selectedRows) {
        this.selectedRows = selectedRows == null ? new int[0] : selectedRows.clone();
    }
}
