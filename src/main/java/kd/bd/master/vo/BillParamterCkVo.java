/*
 * Carries a boolean check result and an error message; the no-argument constructor leaves the
 * result false and the error null until the setters run.
 */
package kd.bd.master.vo;

public class BillParamterCkVo {
    private boolean resultr;
    private String error;

    public boolean isResultr() {
        return resultr;
    }

    public void setResultr(boolean resultr) {
        this.resultr = resultr;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public BillParamterCkVo(boolean resultr, String error) {
        this.resultr=resultr;
        this.error=error;
    }

    public BillParamterCkVo() {

    }
}
