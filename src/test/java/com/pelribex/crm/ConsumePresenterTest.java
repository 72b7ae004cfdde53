/*
 * Unit tests for ConsumePresenter's sums with no screen involved. The ConsumeView stub records
 * only the points the presenter pushes back and the remaining amount. Each test sets the total and
 * the coupon money, triggers a points step, and then checks those records and the presenter's text
 * and boolean getters.
 */
package com.pelribex.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelribex.server.mobilephone.crm.bean.CardDetailBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumeResponseBean;
import com.pelribex.server.mobilephone.crm.mvp.ConsumePresenter;
import com.pelribex.server.mobilephone.crm.mvp.ConsumeView;

import org.junit.Test;

/** The points and coupon sums of a consume: what the points may pay, and what is left to pay. */
public class ConsumePresenterTest {

    /**
     * Stays null until onPointsDeducted is called, so assertNull shows that a typed value was
     * accepted without being clamped.
     */
    private Integer pointsShown;
    /**
     * Only the last left amount is kept; updateAmounts' other arguments are ignored.
     */
    private float remaining;

    private final ConsumeView view = new ConsumeView() {
        public void updateAmounts(double total, int deduction, int used, float left) {
            remaining = left;
        }

        public void onPointsDeducted(int target) {
            pointsShown = target;
        }

        public void onConsumeSuccess(ConsumeResponseBean responseBean) {
        }

        public void onConsumeError(String msg) {
        }

        public void onConsumeFinished() {
        }

        public void onAttach() {
        }

        public void onDetach() {
        }
    };

    /** 2 points pay one unit, points pay at most 50 units a consume; the card has 588 points and 500 on it. */
    private ConsumePresenter presenter(String score) {
        CardDetailBean card = new CardDetailBean();
        card.setCardScore(score);
        card.setScoreRule("2");
        card.setScoreToMoney("50");
        card.setBalanceMoney("500");
        ConsumePresenter presenter = new ConsumePresenter(view);
        presenter.setCardDetail(card);
        return presenter;
    }

    @Test
    public void pointsPayUpToTheCapTheCardsPointsAndWhatIsStillDue() {
        ConsumePresenter presenter = presenter("588");
        presenter.setTotalMoney(150);
        presenter.setCouponMoney(20); // coupons
        presenter.applyScoreDeduction();
        // 150 total less the 20 coupon leaves 130 due. The card's 588 points are worth 294 units,
        // so the 50-unit cap is the smallest limit: 50 units at 2 points each gives 100 points,
        // and 130 − 50 leaves 80.
        assertEquals(Integer.valueOf(100), pointsShown); // the 50 cap
        assertEquals(80f, remaining, 0.001);

        // The coupon money stays set across setTotalMoney: 30 − 20 leaves 10 due, which 20 points
        // cover, so nothing remains and isFullyPaid is true.
        presenter.setTotalMoney(30);
        presenter.applyScoreDeduction();
        assertEquals(Integer.valueOf(20), pointsShown); // the 10 still due after the coupons
        assertEquals(0f, remaining, 0.001);
        assertTrue(presenter.isFullyPaid());

        // A new presenter with no coupon: the card's 40 points are worth 20 units, and 150 − 20
        // leaves 130.
        presenter = presenter("40");
        presenter.setTotalMoney(150);
        presenter.applyScoreDeduction();
        assertEquals(Integer.valueOf(40), pointsShown); // all the card has
        assertEquals(130f, remaining, 0.001);
        assertFalse(presenter.isFullyPaid());
    }

    @Test
    public void typedPointsAreClampedAndOnlyAClampIsShownBack() {
        ConsumePresenter presenter = presenter("588");
        presenter.setTotalMoney(150);
        // 60 points, worth 30 units, is under the 100-point cap and the card's 588, so it is taken
        // as typed and never pushed back.
        presenter.applyScoreLimit(60);
        assertNull(pointsShown);
        assertEquals("30", presenter.getDeductionText());

        // 400 points exceeds the cap, so it is clamped to 100 points, worth 50 units, and the
        // clamp is reported to the view.
        presenter.applyScoreLimit(400);
        assertEquals(Integer.valueOf(100), pointsShown);
        assertEquals("50", presenter.getDeductionText());

        presenter.setTotalMoney(20);
        // With a total of 20, only 40 points can be used, so 100 typed points are clamped to 40.
        presenter.applyScoreLimit(100);
        assertEquals(Integer.valueOf(40), pointsShown);
    }

    @Test
    public void theBalanceCoversWhatIsLeftAfterPointsAndCoupons() {
        // A card with no points, so the points play no part. 520 exceeds the 500 balance, while
        // 520 − 20 leaves exactly 500, which counts as enough.
        ConsumePresenter presenter = presenter("0");
        presenter.setTotalMoney(520);
        assertFalse(presenter.hasEnoughBalance());
        presenter.setCouponMoney(20);
        assertTrue(presenter.hasEnoughBalance());
        assertEquals("500.00", presenter.getRemainingText());
    }
}
