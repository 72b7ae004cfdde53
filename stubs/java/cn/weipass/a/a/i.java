// Stand-in for the WangPOS (WeiPass) SDK's print interface, under the obfuscated name the app
// calls: the gravity enum a_2 and the print event listener b_2 (status 3 = printed).
package cn.weipass.a.a;

public interface i {
    enum a_2 {
        LEFT
    }

    interface b_2 {
        void a(int status, String message);
    }
}
