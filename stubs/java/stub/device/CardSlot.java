// Shared by the terminal card reader stand-ins (Lakala, WangPOS, Tesla CPOS, UMS): no card is ever
// there unless a test inserts one. The card is a magnetic-stripe card whose second track holds the
// member card number; it stays until the test removes it. Contactless readers find no card.
package stub.device;

public final class CardSlot {
    private static String track2;

    private CardSlot() {
    }

    public static synchronized void insert(String secondTrack) {
        track2 = secondTrack;
    }

    public static synchronized void remove() {
        track2 = null;
    }

    /** The second track of the card in the slot, or null when there is none. */
    public static synchronized String track2() {
        return track2;
    }
}
