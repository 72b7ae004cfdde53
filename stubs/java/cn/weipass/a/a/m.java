// Stand-in for the WangPOS (WeiPass) SDK's magnetic card reader, under the obfuscated name the app
// calls: b() gives the tracks of a swiped card ([1] = second track), null while no card is there
// (see stub.device.CardSlot).
package cn.weipass.a.a;

import stub.device.CardSlot;

public class m {
    public String[] b() {
        String track2 = CardSlot.track2();
        return track2 == null ? null : new String[] {null, track2, null};
    }
}
