/*
 * Builds fixed-width text rows for receipts and adds blank or separator rows to a print list.
 * displayWidth counts printer columns, with each character outside 0x00-0xff taking two. Each
 * format method pads its fields to set column counts, using full-width spaces (two columns each)
 * plus one ASCII space when the gap is odd. Only formatNameAmount shortens a field that is too
 * wide.
 */
package com.pelribex.print.receipt;

import com.pelribex.print.base.bean.PrintItemBean;

import java.util.ArrayList;

public class PrintLayoutUtil {
	public static void addTwoBlankItems(ArrayList<PrintItemBean> list) {
		list.add(new PrintItemBean(""));
		list.add(new PrintItemBean(""));
	}

	public static void addFiveBlankItems(ArrayList<PrintItemBean> list) {
		list.add(new PrintItemBean(""));
		list.add(new PrintItemBean(""));
		list.add(new PrintItemBean(""));
		list.add(new PrintItemBean(""));
		list.add(new PrintItemBean(""));
	}

	public static void addDashSeparator(ArrayList<PrintItemBean> list) {
		list.add(new PrintItemBean("－－－－－－－－－－－－－－－"));
	}

	public static void addBlankItem(ArrayList<PrintItemBean> list) {
		list.add(new PrintItemBean(""));
	}
	
	// Width in printer columns: characters outside 0x00-0xff count as two
	public static int displayWidth(String str) {
		// Each wide character becomes two asterisks before the length is taken. A string of one
		// wide character plus "A" therefore measures 3.
		return str.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	/**
	 * The name is padded or cut to exactly 24 columns, and the amount is right-aligned in 6. An
	 * amount of width 6 or less yields a 30-column line.
	 */
	public static String formatNameAmount(String name, String amount) {
		if (PrintLayoutUtil.displayWidth(name) < 24) {
			String a = "";
			// Each pass adds two columns, except that an odd gap ends with one ASCII space. For
			// width 21 the gap is 3: i=0 adds a full-width space, then i=2 equals 3-1 and adds "
			// ". The total is 24.
			for (int i = 0; i < 24 - PrintLayoutUtil.displayWidth(name); i = i + 2) {
				if (i == 24 - PrintLayoutUtil.displayWidth(name) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			name = name + a;
		} else if (PrintLayoutUtil.displayWidth(name) > 24) {
			int end = 0;
			// The name is extended one code point at a time while the prefix still fits in 24
			// columns. Thirteen wide characters (26 columns) are cut to twelve. If the cut lands
			// at 23 columns, the loop below adds one space.
			while (PrintLayoutUtil.displayWidth(name.substring(0, name.offsetByCodePoints(end, 1))) <= 24) {
				end = name.offsetByCodePoints(end, 1);
			}
			name = name.substring(0, end);
			while (PrintLayoutUtil.displayWidth(name) < 24) {
				name = name + " ";
			}
		}

		if (PrintLayoutUtil.displayWidth(amount) < 6) {
			String a = "";
			for (int i = 0; i < 6 - PrintLayoutUtil.displayWidth(amount); i = i + 2) {
				if (i == 6 - PrintLayoutUtil.displayWidth(amount) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			// The padding goes before the amount, so it is right-aligned. An amount wider than 6
			// is left whole and widens the line.
			amount = a + amount;
		}
		return name + amount;
	}

	/**
	 * plan and sales are padded to 8 columns and rate to 6. None of them is shortened.
	 */
	public static String formatSalesRow(String plan, String sales, String rate) {
		if (PrintLayoutUtil.displayWidth(plan) < 8) {
			String a = "";
			for (int i = 0; i < 8 - PrintLayoutUtil.displayWidth(plan); i = i + 2) {
				if (i == 8 - PrintLayoutUtil.displayWidth(plan) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			// The eight-column indent of four full-width spaces is added only in this branch. A
			// plan of width 8 or more starts the row with no indent.
			plan = "　　　　" + plan + a;
		}

		if (PrintLayoutUtil.displayWidth(sales) < 8) {
			String a = "";
			for (int i = 0; i < 8 - PrintLayoutUtil.displayWidth(sales); i = i + 2) {
				if (i == 8 - PrintLayoutUtil.displayWidth(sales) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			sales = sales + a;
		}
		if (PrintLayoutUtil.displayWidth(rate) < 6) {
			String a = "";
			for (int i = 0; i < 6 - PrintLayoutUtil.displayWidth(rate); i = i + 2) {
				if (i == 6 - PrintLayoutUtil.displayWidth(rate) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			rate = rate + a;
		}
		return plan + sales + rate;
	}

	/**
	 * The fields are padded to 6, 6, 8 and 2 columns, and a name narrower than 6 also gets the
	 * eight-column indent.
	 */
	public static String formatTotalRow(String name, String plan, String sales, String rate) {
		if (PrintLayoutUtil.displayWidth(name) < 6) {
			String a = "";
			for (int i = 0; i < 6 - PrintLayoutUtil.displayWidth(name); i = i + 2) {
				if (i == 6 - PrintLayoutUtil.displayWidth(name) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			name = "　　　　" + name + a;
		}

		if (PrintLayoutUtil.displayWidth(plan) < 6) {
			String a = "";
			for (int i = 0; i < 6 - PrintLayoutUtil.displayWidth(plan); i = i + 2) {
				if (i == 6 - PrintLayoutUtil.displayWidth(plan) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			plan = plan + a;
		}
		if (PrintLayoutUtil.displayWidth(sales) < 8) {
			String a = "";
			for (int i = 0; i < 8 - PrintLayoutUtil.displayWidth(sales); i = i + 2) {
				if (i == 8 - PrintLayoutUtil.displayWidth(sales) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			sales = sales + a;
		}
		if (PrintLayoutUtil.displayWidth(rate) < 2) {
			String a = "";
			for (int i = 0; i < 2 - PrintLayoutUtil.displayWidth(rate); i = i + 2) {
				if (i == 2 - PrintLayoutUtil.displayWidth(rate) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			rate = rate + a;
		}
		return name + plan + sales + rate;
	}

	/**
	 * The fields are 16, 3 and 11 columns wide, 30 in all. Wider values are kept whole and push
	 * the later columns right.
	 */
	public static String formatItemRow(String name, String qty, String price) {
		if (PrintLayoutUtil.displayWidth(name) < 16) {
			String a = "";
			for (int i = 0; i < 16 - PrintLayoutUtil.displayWidth(name); i = i + 2) {
				if (i == 16 - PrintLayoutUtil.displayWidth(name) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			name = name + a;
		}

		if (PrintLayoutUtil.displayWidth(qty) < 3) {
			String a = "";
			for (int i = 0; i < 3 - PrintLayoutUtil.displayWidth(qty); i = i + 2) {
				// For qty "1" the gap is 2, so i=0 adds one full-width space and the field becomes
				// 3 columns. For "12" the gap is 1, so i=0 adds " ".
				if (i == 3 - PrintLayoutUtil.displayWidth(qty) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			qty = qty + a;
		}

		if (PrintLayoutUtil.displayWidth(price) < 11) {
			String a = "";
			for (int i = 0; i < 11 - PrintLayoutUtil.displayWidth(price); i = i + 2) {
				if (i == 11 - PrintLayoutUtil.displayWidth(price) - 1) {
					a = a + " ";
				} else {
					a = a + "　";
				}
			}
			price = price + a;
		}
		return name + qty + price;
	}
}
