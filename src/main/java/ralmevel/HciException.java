/*
 * Checked exception that carries an optional cause, a numeric error code and a message kept in its
 * own field.
 */
package ralmevel;

public class HciException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the three-argument constructor or by setException. The cause-only constructor
     * leaves it null, even though getCause then returns the cause.
     */
    private Throwable exception;

    private int errorNo;

    /**
     * Kept apart from getMessage. No constructor passes this text to the superclass, so getMessage
     * gives the cause's text or null.
     */
    private String errorMsg;

    public HciException(Throwable e, int errorNo, String errorMsg) {
        super(e);
        this.exception = e;
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
    }

    public HciException(int errorNo, String errorMsg) {
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
    }

    public HciException(Throwable e) {
        super(e);
    }

    public HciException(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable e) {
        this.exception = e;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

}
