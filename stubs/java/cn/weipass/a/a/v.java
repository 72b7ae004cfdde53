// Stand-in for the WangPOS (WeiPass) SDK's service type, under the obfuscated name the app calls:
// only its init listener a_2 (a() connected, a(String) failed, b() destroyed).
package cn.weipass.a.a;

public interface v {
    interface a_2 {
        void a();

        void a(String message);

        void b();
    }
}
