// Stand-in for the Tesla/Tunguska CPOS SDK's print style (no registry serves the SDK): the
// alignment and the font of a section.
package com.tesla.tunguska.cpos.device.protocol;

public class PrintStyle {
    public int mAlign;
    public int mFont;
}
