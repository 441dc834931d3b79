/*
 * Splits a fixed-width text header into six string fields and exposes them through getters and
 * setters. setCttsHeadPack takes characters 0-5, 6, 7, 8, 9-14 and 15. A null message, or one of
 * 15 characters or fewer, leaves every field as it was. Characters past the sixteenth are ignored.
 */
package ralmevel;


public class CttsHeadPack {

    private String CHID;

    private String RVD1;

    private String TYPE;

    private String RVD2;

    private String LENG;
    
    private String RVD3;
    
    

    /**
     * For a 20-character message, LENG receives characters 9 through 14 as six characters of text;
     * nothing is parsed as a number.
     */
    public void setCttsHeadPack(String msg) {

        if(msg != null)
        {
            if (msg.length() > 15) {

                CHID = msg.substring(0, 6);
                RVD1 = msg.substring(6, 7);
                TYPE = msg.substring(7, 8);
                RVD2 = msg.substring(8, 9);
                LENG = msg.substring(9, 15);
                RVD3 = msg.substring(15, 16);
            }
        }
    }

    public String getCHID() {
        return CHID;
    }

    public void setCHID(String chid) {
        this.CHID = chid;
    }

    public String getLENG() {
        return LENG;
    }

    public void setLENG(String leng) {
        this.LENG = leng;
    }

    public String getRVD1() {
        return RVD1;
    }

    public void setRVD1(String rvd1) {
        this.RVD1 = rvd1;
    }

    public String getRVD2() {
        return RVD2;
    }

    public void setRVD2(String rvd2) {
        this.RVD2 = rvd2;
    }

    public String getRVD3() {
        return RVD3;
    }

    public void setRVD3(String rvd3) {
        this.RVD3 = rvd3;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String type) {
        this.TYPE = type;
    }

}
