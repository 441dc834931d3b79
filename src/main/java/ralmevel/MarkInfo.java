/*
 * Plain holder with two int counts and an untyped list that starts empty.
 */
package ralmevel;

import java.util.ArrayList;
import java.util.List;

public class MarkInfo
{
    public int TCNT, PCNT;
    public List lipInfo = new ArrayList();
}
