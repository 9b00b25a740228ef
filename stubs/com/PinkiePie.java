// Stand-in for com.PinkiePie (outside code): called where an ad would load or show; does nothing.
package com;

public class PinkiePie {
    public static void DianePie() {
    }
}
