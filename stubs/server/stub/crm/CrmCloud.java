// Part of the CRM cloud stand-in (see CrmCloudServer): one merchant's operators, card kinds, pay
// ways and member cards with balances, points and coupons, and the sales, charges and consumes
// made on them; one method per action, each working on that state.
package stub.crm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrmCloud {
    public static final String MERCHANT_TAG = "10001";
    public static final String REGISTRATION_CODE = "E1IMOSJ9C9INGBB3E9MIQQR5F4======";
    static final String NO_PASSWORD = md5("111111");

    static class Operator {
        String id, code, name, pwd, consume, recharge, saleCard;
    }

    static class Kind {
        String id, name, scoreMoneyFlg;
        int scoreRule, scoreToMoney, maxTicketCount;
    }

    static class Coupon {
        String no, name, begin, end;
        int money, limit;
        boolean used;

        boolean valid(String today) {
            return !used && begin.compareTo(today) <= 0 && end.compareTo(today) >= 0;
        }
    }

    public static class Card {
        public String no, kind, name, mobile, sex, pwd;
        public BigDecimal balance = BigDecimal.ZERO;
        public int score;
        final List<Coupon> coupons = new ArrayList<Coupon>();
    }

    /** A sale, charge or consume, as the shift report adds them up; a charge counts once paid. */
    static class Record {
        String type, operator, time, payWay, card;
        BigDecimal paid = BigDecimal.ZERO, credited = BigDecimal.ZERO, money = BigDecimal.ZERO,
                scoreMoney = BigDecimal.ZERO, couponMoney = BigDecimal.ZERO;
        Map<String, Object> answer;
        boolean done;
    }

    final Map<String, Operator> operators = new LinkedHashMap<String, Operator>();
    final Map<String, Kind> kinds = new LinkedHashMap<String, Kind>();
    final Map<String, String> payWays = new LinkedHashMap<String, String>();
    public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    /** Charges by serial number, consumes by the app's pay serial number. */
    final Map<String, Record> charges = new LinkedHashMap<String, Record>();
    final Map<String, Record> consumes = new LinkedHashMap<String, Record>();
    final List<Record> records = new ArrayList<Record>();
    private int serial;

    CrmCloud() {
        operator("U001", "1001", "王芳", "1234", "1", "1", "1");
        operator("U002", "1002", "李强", "5678", "1", "0", "0");
        kind("0", "普通卡", 2, 50, 2);
        kind("1", "金卡", 1, 100, 3);
        String[] ways = {"10401", "现金", "10405", "银行卡", "10410", "支票", "10415", "其他", "10420", "微信", "10425", "支付宝"};
        for (int i = 0; i < ways.length; i += 2) {
            payWays.put(ways[i], ways[i + 1]);
        }
        Card card = card("8800000010003120", "0", "王先生", "13800000005", "MALE", NO_PASSWORD, "500", 588);
        coupon(card, "T1001", "满100减20", 20, 100, "2020-01-01", "2099-12-31");
        coupon(card, "T1002", "50元代金券", 50, 200, "2020-01-01", "2099-12-31");
        coupon(card, "T1003", "过期券", 30, 0, "2020-01-01", "2020-12-31");
        card("8800000010003121", "1", "李女士", "13800000006", "FEMALE", md5("666666"), "1000", 0);
    }

    synchronized Map<String, Object> handle(String action, JsonObject request) {
        if ("login".equals(action)) return login(request);
        if ("crmInfo".equals(action)) return crmInfo(request);
        if ("saleCard".equals(action)) return saleCard(request);
        if ("queryCard".equals(action)) return queryCard(request);
        if ("queryCardByMobile".equals(action)) return queryCardByMobile(request);
        if ("preCharge".equals(action)) return preCharge(request);
        if ("realCharge".equals(action)) return realCharge(request);
        if ("consume".equals(action)) return consume(request);
        if ("workCount".equals(action)) return workCount(request);
        return error("404", "接口不存在: " + action);
    }

    /** login: an operator code (loginType CODE) and the MD5 of its password. */
    Map<String, Object> login(JsonObject request) {
        for (Operator op : operators.values()) {
            if (op.code.equals(text(request, "loginName")) && op.pwd.equals(text(request, "loginPwd"))) {
                return ok("loginId", op.id, "loginName", op.name, "mac", "T0001", "mcid", MERCHANT_TAG,
                        "subShopName", "示例门店");
            }
        }
        return error("400", "用户名或密码错误");
    }

    /** crmInfo: the lists named in searchType (card kinds, operators with permissions, pay ways). */
    Map<String, Object> crmInfo(JsonObject request) {
        Map<String, Object> answer = ok("shopcode", "1001");
        String types = String.valueOf(request.get("searchType"));
        if (types.contains("CARDTYPE")) {
            List<Object> list = new ArrayList<Object>();
            for (Kind kind : kinds.values()) {
                list.add(map("cardKindId", kind.id, "kindName", kind.name));
            }
            answer.put("cardtype", list);
        }
        if (types.contains("LOGININFOLIST")) {
            List<Object> list = new ArrayList<Object>();
            for (Operator op : operators.values()) {
                list.add(map("loginId", op.id, "loginCode", op.code, "loginName", op.name, "operationAuths",
                        map("consume", op.consume, "recharge", op.recharge, "saleCard", op.saleCard)));
            }
            answer.put("loginInfoList", list);
        }
        if (types.contains("PAYWAYLIST")) {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<String, String> way : payWays.entrySet()) {
                list.add(map("dictId", way.getKey(), "dicName", way.getValue()));
            }
            answer.put("shopPayWayList", list);
        }
        return answer;
    }

    /** saleCard: a physical card (comeType "0") under its own new number, or a virtual one of a kind. */
    Map<String, Object> saleCard(JsonObject request) {
        String mobile = text(request, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return error("400", "手机号不正确");
        if (text(request, "name") == null || text(request, "name").isEmpty()) return error("400", "姓名不能为空");
        String no, kind;
        if ("0".equals(text(request, "comeType"))) {
            no = text(request, "cardNo");
            kind = "0";
            if (no == null || no.isEmpty()) return error("400", "卡号不能为空");
            if (cards.containsKey(no)) return error("400", "卡号已存在");
        } else {
            kind = text(request, "cardKindID");
            if (!kinds.containsKey(kind)) return error("400", "卡类型不存在");
            no = String.format("88000000%08d", 20000000 + cards.size());
        }
        String pwd = text(request, "pwd") != null ? text(request, "pwd") : NO_PASSWORD;
        card(no, kind, text(request, "name"), mobile, text(request, "sex"), pwd, "0", 0);
        records.add(record("sale", text(request, "loginID")));
        return ok("cardno", no, "cardpwd", pwd);
    }

    /** queryCard: the card with its kind's point rules and its coupons; an empty list when unknown. */
    Map<String, Object> queryCard(JsonObject request) {
        List<Object> list = new ArrayList<Object>();
        Card card = cards.get(text(request, "cardno"));
        if (card != null) {
            Kind kind = kinds.get(card.kind);
            String today = today();
            List<Object> valid = new ArrayList<Object>(), invalid = new ArrayList<Object>();
            for (Coupon c : card.coupons) {
                (c.valid(today) ? valid : invalid).add(map("ticketNo", c.no, "ticketName", c.name, "ticketMoney",
                        "" + c.money, "buyPrice", "0", "limitMoney", "" + c.limit, "kindID", card.kind,
                        "iUseFlg", c.valid(today) ? "1" : "0", "ticketBeginTime", c.begin, "ticketEndTime", c.end));
            }
            list.add(map("cardNo", card.no, "kindName", kind.name, "name", card.name, "mobile", card.mobile,
                    "sex", card.sex, "cardScore", "" + card.score, "balanceMoney", plain(card.balance),
                    "ticketNums", "" + card.coupons.size(), "ticketValidNums", "" + valid.size(),
                    "ticketInvalidNums", "" + invalid.size(), "scoreMoneyFlg", kind.scoreMoneyFlg,
                    "scoreRule", "" + kind.scoreRule, "scoreToMoney", "" + kind.scoreToMoney,
                    "maxTicketCount", "" + kind.maxTicketCount, "ticketValidInfo", valid, "ticketInvalidInfo", invalid));
        }
        return ok("cardInfoList", list);
    }

    /** queryCardByMobile: the cards whose mobile is the open id. */
    Map<String, Object> queryCardByMobile(JsonObject request) {
        List<Object> list = new ArrayList<Object>();
        for (Card card : cards.values()) {
            if (card.mobile.equals(text(request, "openId"))) {
                list.add(map("cardNo", card.no, "kindName", kinds.get(card.kind).name, "mobile", card.mobile,
                        "name", card.name, "sex", card.sex));
            }
        }
        return ok("cardsimInfo", list);
    }

    /** preCharge: opens a charge of money on the card, paid by payWay, under a new serial number. */
    Map<String, Object> preCharge(JsonObject request) {
        if (!cards.containsKey(text(request, "cardNo"))) return error("400", "会员卡不存在");
        if (!payWays.containsKey(text(request, "payWay"))) return error("400", "付款方式不存在");
        BigDecimal money = money(request, "money");
        if (money.signum() <= 0) return error("400", "充值金额不正确");
        Record charge = record("charge", text(request, "rechargeareaContent"));
        charge.card = text(request, "cardNo");
        charge.payWay = text(request, "payWay");
        charge.paid = money(request, "trueMoney");
        charge.credited = money;
        String serino = "C" + (++serial);
        charges.put(serino, charge);
        return ok("serino", serino, "mcId", MERCHANT_TAG, "operationMoney", plain(money));
    }

    /** realCharge: state "0" (paid) credits the card once; a repeated call answers the same. */
    Map<String, Object> realCharge(JsonObject request) {
        Record charge = charges.get(text(request, "serialNo"));
        if (charge == null) return error("400", "充值流水不存在");
        Card card = cards.get(charge.card);
        if (!charge.done && "0".equals(text(request, "state"))) {
            charge.done = true;
            charge.time = now();
            card.balance = card.balance.add(charge.credited);
            records.add(charge);
        }
        if (!charge.done) return error("400", "充值未支付");
        return ok("leftMoney", plain(card.balance), "operationMoney", plain(charge.credited));
    }

    /**
     * consume: checks the password, the coupons (the card's, valid, within the bill's limit and the
     * kind's count) and the points (money paid by points times the kind's rule, within the card's
     * points and the kind's cap); then takes money from the balance, uses the coupons and points, and
     * adds a point per whole unit of canscoreMoney. A repeated pay serial number answers the same.
     */
    Map<String, Object> consume(JsonObject request) {
        Record done = consumes.get(text(request, "paySerialNo"));
        if (done != null) return done.answer;
        Card card = cards.get(text(request, "cardNo"));
        if (card == null) return error("400", "会员卡不存在");
        if (!card.pwd.equals(text(request, "cardPwd"))) return error("400", "会员卡密码错误");
        Kind kind = kinds.get(card.kind);
        BigDecimal total = money(request, "trueMoney"), money = money(request, "money");
        BigDecimal scoreMoney = money(request, "moneyforscore");
        List<Coupon> used = new ArrayList<Coupon>();
        int couponMoney = 0;
        String tickets = text(request, "ticketNoLst");
        for (String no : tickets == null || tickets.isEmpty() ? new String[0] : tickets.split(",")) {
            Coupon coupon = null;
            for (Coupon c : card.coupons) {
                if (c.no.equals(no) && c.valid(today()) && total.compareTo(new BigDecimal(c.limit)) >= 0) coupon = c;
            }
            if (coupon == null || used.contains(coupon)) return error("400", "优惠券不可用: " + no);
            used.add(coupon);
            couponMoney += coupon.money;
        }
        if (used.size() > kind.maxTicketCount) return error("400", "优惠券超过可用张数");
        int points = scoreMoney.multiply(new BigDecimal(kind.scoreRule)).intValue();
        if (points > 0 && (!"1".equals(kind.scoreMoneyFlg) || points > card.score
                || scoreMoney.compareTo(new BigDecimal(kind.scoreToMoney)) > 0)) return error("400", "积分不足");
        if (money.signum() < 0 || money.add(scoreMoney).compareTo(total) > 0) return error("400", "消费金额不正确");
        if (money.compareTo(card.balance) > 0) return error("400", "余额不足");
        card.balance = card.balance.subtract(money);
        card.score += money(request, "canscoreMoney").intValue() - points;
        for (Coupon c : used) {
            c.used = true;
        }
        Record consume = record("consume", text(request, "operationeareaContent"));
        consume.money = money;
        consume.scoreMoney = scoreMoney;
        consume.couponMoney = new BigDecimal(couponMoney);
        consume.answer = ok("serialNo", "X" + (++serial), "leftMoney", plain(card.balance), "leftScore", "" + card.score,
                "operationId", consume.operator);
        consumes.put(text(request, "paySerialNo"), consume);
        records.add(consume);
        return consume.answer;
    }

    /** workCount: the operator's sales, charges (also per pay way) and consumes between the two times. */
    Map<String, Object> workCount(JsonObject request) {
        int sales = 0;
        BigDecimal paid = BigDecimal.ZERO, credited = BigDecimal.ZERO, money = BigDecimal.ZERO,
                scoreMoney = BigDecimal.ZERO, couponMoney = BigDecimal.ZERO;
        Map<String, BigDecimal> perWay = new LinkedHashMap<String, BigDecimal>();
        Map<String, Integer> countPerWay = new LinkedHashMap<String, Integer>();
        for (String way : payWays.keySet()) {
            perWay.put(way, BigDecimal.ZERO);
            countPerWay.put(way, 0);
        }
        for (Record r : records) {
            if (!r.operator.equals(text(request, "operationeareaContent"))
                    || r.time.compareTo(text(request, "beginTime")) < 0 || r.time.compareTo(text(request, "endTime")) > 0) {
                continue;
            }
            if ("sale".equals(r.type)) sales++;
            if ("charge".equals(r.type)) {
                paid = paid.add(r.paid);
                credited = credited.add(r.credited);
                perWay.put(r.payWay, perWay.get(r.payWay).add(r.paid));
                countPerWay.put(r.payWay, countPerWay.get(r.payWay) + 1);
            }
            money = money.add(r.money);
            scoreMoney = scoreMoney.add(r.scoreMoney);
            couponMoney = couponMoney.add(r.couponMoney);
        }
        List<Object> chargePay = new ArrayList<Object>();
        for (String way : payWays.keySet()) {
            chargePay.add(map("id", way, "name", payWays.get(way), "sumCount", "" + countPerWay.get(way),
                    "sumMoney", plain(perWay.get(way))));
        }
        return ok("data", map("saleCardCount", "" + sales, "chargeMoney", plain(paid), "realChargeMoney", plain(credited),
                "realMoney", plain(money), "exchangeMoney", plain(scoreMoney), "ticketMoney", plain(couponMoney),
                "chargePay", chargePay));
    }

    // state -------------------------------------------------------------------------------------

    private void operator(String id, String code, String name, String pwd, String consume, String recharge, String saleCard) {
        Operator op = new Operator();
        op.id = id;
        op.code = code;
        op.name = name;
        op.pwd = md5(pwd);
        op.consume = consume;
        op.recharge = recharge;
        op.saleCard = saleCard;
        operators.put(id, op);
    }

    private void kind(String id, String name, int scoreRule, int scoreToMoney, int maxTicketCount) {
        Kind kind = new Kind();
        kind.id = id;
        kind.name = name;
        kind.scoreMoneyFlg = "1";
        kind.scoreRule = scoreRule;
        kind.scoreToMoney = scoreToMoney;
        kind.maxTicketCount = maxTicketCount;
        kinds.put(id, kind);
    }

    private Card card(String no, String kind, String name, String mobile, String sex, String pwd, String balance, int score) {
        Card card = new Card();
        card.no = no;
        card.kind = kind;
        card.name = name;
        card.mobile = mobile;
        card.sex = sex;
        card.pwd = pwd;
        card.balance = new BigDecimal(balance);
        card.score = score;
        cards.put(no, card);
        return card;
    }

    private static void coupon(Card card, String no, String name, int money, int limit, String begin, String end) {
        Coupon coupon = new Coupon();
        coupon.no = no;
        coupon.name = name;
        coupon.money = money;
        coupon.limit = limit;
        coupon.begin = begin;
        coupon.end = end;
        card.coupons.add(coupon);
    }

    private Record record(String type, String operator) {
        Record record = new Record();
        record.type = type;
        record.operator = String.valueOf(operator);
        record.time = now();
        return record;
    }

    // helpers -----------------------------------------------------------------------------------

    static Map<String, Object> error(String code, String text) {
        return map("errorCode", code, "errorText", text);
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> answer = map("returnCode", "1", "errorCode", "200", "errorText", "success");
        answer.putAll(map(pairs));
        return answer;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static BigDecimal money(JsonObject request, String name) {
        String value = text(request, name);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
