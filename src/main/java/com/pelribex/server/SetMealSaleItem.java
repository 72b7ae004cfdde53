/*
 * Builds an editable set-meal sale line from the local database and writes it back as order rows.
 * The constructor loads the parent item by code and then its components in SetMeal order. When a
 * positive sold id is given, it also applies the quantities and substitutions already stored in
 * TCB_SOLDItem. Callers then swap components through loadReplacedItem or loadDefaultItem, each
 * ending in recalcTotal so totalPrice follows the selection. Finally saveOrder removes the rows
 * for the old sold id and inserts one parent row plus one row per selected component.
 */
package com.pelribex.server;

import android.content.Context;
import android.database.Cursor;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.utils.AppLog;

import java.util.ArrayList;

public class SetMealSaleItem
{

	/**
	 * The three loads must run in this order: loadSetMeal queries by the itemId that loadItem
	 * sets, and applySoldChanges matches stored rows against the component codes that loadSetMeal
	 * fills in. A soldid of zero or less means a new sale with nothing stored to apply.
	 */
	public SetMealSaleItem(String itemCode, Context context, PosOrderStore order, int soldid)
	{
		this.context = context;
		this.itemCode = itemCode;
		this.soldId = soldid;
		this.session = order;
		this.dataManager = AppSettings.getInstance();
		this.database = dataManager.getDataDb();
		setMealItems = new ArrayList<SetMealEntry>();
		loadItem();
		loadSetMeal();
		applySoldChanges();
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * Reads the parent item's header fields by code. If no row matches, the fields keep their
	 * defaults (null strings, zero price and quantity). Quantity starts at 1, and totalPrice
	 * starts at the bare standard price until recalcTotal adds options.
	 */
	private void loadItem()
	{
		String sql = String.format("SELECT cItemID,cCode,cName,cItemClasID,cItemClasName,cUnitName," + "mStdPr" + "" + ",EditOptQtyFlg  FROM ItemView WHERE cCode = '%s'", itemCode);
		Cursor cursor = database.query(sql, null);
		try
		{
			if (cursor.moveToNext())
			{
				itemId = cursor.getString(cursor.getColumnIndex("cItemID"));
				itemName = cursor.getString(cursor.getColumnIndex("cName"));
				unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
				classId = cursor.getString(cursor.getColumnIndex("cItemClasID"));
				className = cursor.getString(cursor.getColumnIndex("cItemClasName"));
				stdPrice = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
				totalPrice = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
				quantity = 1;
				minQty = 0;
				editQtyFlag = cursor.getInt(cursor.getColumnIndex("EditOptQtyFlg"));
			}
		} finally
		{
			cursor.close();
		}
	}

	/**
	 * Each SetMeal row becomes one SetMealEntry whose index equals its list position, so the pos
	 * argument of loadReplacedItem and loadDefaultItem addresses the same entry. Code and quantity
	 * are also copied into defaultItemCode and defaultQty, so later swaps can be compared with the
	 * original. Required components start selected and optional ones start unselected.
	 */
	private void loadSetMeal()
	{
		String sql = String.format("SELECT cSetMealDTID,cSetMealID,cItemID,cCode,cName,cUnitName,cDesp,mQty,mStdPr," + "cItemClasID,cItemClasName,mOptionAddPr,iAddPriRelateQtyFlg,iRepCount,iReqdFlg,bPic1" + "  FROM SetMeal  WHERE cSetMealID ='%s'", itemId);
		Cursor cursor = database.query(sql, null);
		int pos = 0;
		try
		{
			SetMealEntry mealItem;
			while (cursor.moveToNext())
			{
				mealItem = new SetMealEntry();
				mealItem.setMealDtId = cursor.getString(cursor.getColumnIndex("cSetMealDTID"));
				mealItem.itemId = cursor.getString(cursor.getColumnIndex("cItemID"));
				mealItem.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
				mealItem.defaultItemCode = cursor.getString(cursor.getColumnIndex("cCode"));
				mealItem.itemName = cursor.getString(cursor.getColumnIndex("cName"));
				mealItem.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
				mealItem.baseQty = cursor.getDouble(cursor.getColumnIndex("mQty"));
				mealItem.quantity = cursor.getDouble(cursor.getColumnIndex("mQty"));
				mealItem.defaultQty = cursor.getDouble(cursor.getColumnIndex("mQty"));
				AppLog.log("mQty", mealItem.baseQty + "");
				mealItem.requiredFlag = cursor.getInt(cursor.getColumnIndex("iReqdFlg"));
				mealItem.replaceCount = cursor.getInt(cursor.getColumnIndex("iRepCount"));
				mealItem.selected = mealItem.requiredFlag == 1;
				mealItem.optionAddPrice = cursor.getDouble(cursor.getColumnIndex("mOptionAddPr"));
				mealItem.stdPrice = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
				mealItem.addPriceByQtyFlag = cursor.getInt(cursor.getColumnIndex("iAddPriRelateQtyFlg"));
				mealItem.index = pos;
				setMealItems.add(mealItem);
				pos++;
			}
		} finally
		{
			cursor.close();
		}
		recalcTotal();
	}

	/**
	 * Swaps the entry at pos for the substitute with the given code from SetMeal_Rep.
	 * defaultItemCode, selected and requiredFlag stay unchanged, which is how saveOrder later
	 * detects the swap. If no substitute row matches, the entry keeps its values but the total is
	 * still recalculated. pos must be a valid list index.
	 */
	public void loadReplacedItem(int pos, String code)
	{
		SetMealEntry item = setMealItems.get(pos);
		String sql = String.format("select cItemID,cName,cUnitName,cCode,mQty,mOptionAddPr,mStdPr,iAddPriRelateQtyFlg " + "from SetMeal_Rep where cSetMealDTID='%s' and cCode='%s'", item.setMealDtId, code);
		Cursor cursor = database.query(sql, null);
		try
		{
			if (cursor.moveToNext())
			{
				item.itemId = cursor.getString(cursor.getColumnIndex("cItemID"));
				item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
				item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
				item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
				item.baseQty = cursor.getDouble(cursor.getColumnIndex("mQty"));
				item.quantity = cursor.getDouble(cursor.getColumnIndex("mQty"));
				item.stdPrice = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
				item.optionAddPrice = cursor.getDouble(cursor.getColumnIndex("mOptionAddPr"));
				item.addPriceByQtyFlag = cursor.getInt(cursor.getColumnIndex("iAddPriRelateQtyFlg"));
			}
		} finally
		{
			cursor.close();
		}
		recalcTotal();
	}

	/**
	 * Restores the entry at pos from the first SetMeal_Def row for its detail id. With no row, the
	 * entry keeps its current values.
	 */
	public void loadDefaultItem(int pos)
	{
		SetMealEntry item = setMealItems.get(pos);
		String sql = String.format("select cItemID,cCode,cName,cUnitName,mQty,mOptionAddPr,mStdPr,iAddPriRelateQtyFlg " + "from SetMeal_Def where cSetMealDTID='%s'", item.setMealDtId);
		Cursor cursor = database.query(sql, null);
		try
		{
			if (cursor.moveToNext())
			{
				item.itemId = cursor.getString(cursor.getColumnIndex("cItemID"));
				item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
				item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
				item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
				item.baseQty = cursor.getDouble(cursor.getColumnIndex("mQty"));
				item.quantity = cursor.getDouble(cursor.getColumnIndex("mQty"));
				item.stdPrice = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
				item.optionAddPrice = cursor.getDouble(cursor.getColumnIndex("mOptionAddPr"));
				item.addPriceByQtyFlag = cursor.getInt(cursor.getColumnIndex("iAddPriRelateQtyFlg"));
			}
		} finally
		{
			cursor.close();
		}
		recalcTotal();
	}

	/**
	 * Sums the surcharge of selected entries only, charged per unit or once. Example: stdPrice 30
	 * with a selected option priced 2 at quantity 3 adds 6 when addPriceByQtyFlag is 1, otherwise
	 * 2, giving totalPrice 36 or 32. The parent quantity is not applied here.
	 */
	public void recalcTotal()
	{
		optionTotal = 0;
		for (SetMealEntry item : setMealItems)
		{
			if (item.selected)
			{
				if (item.addPriceByQtyFlag == 1)
				{
					optionTotal += item.optionAddPrice * item.quantity;
				}
				else
				{
					optionTotal += item.optionAddPrice;
				}
			}
		}
		totalPrice = stdPrice + optionTotal;
	}

	/**
	 * Rebuilds earlier choices from stored rows. The parent row, found by cSOLDID, supplies the
	 * overall quantity and the iSno that groups its children. Each child row is then matched by
	 * cReplacedItemCode, which saveOrder fills with the entry's default code.
	 */
	private void applySoldChanges()
	{
		if (soldId > 0)
		{
			String sql = String.format("select iSno,mQty from TCB_SOLDItem WHERE cSOLDID=%d", soldId);
			Cursor cursor = database.query(sql, null);
			int iSno = 0;
			try
			{
				if (cursor.moveToNext())
				{
					iSno = cursor.getInt(cursor.getColumnIndex("iSno"));
					quantity = cursor.getDouble(cursor.getColumnIndex("mQty"));
				}
			} finally
			{
				cursor.close();
			}
			for (SetMealEntry item : setMealItems)
			{
				// item.itemCode is still the default code from loadSetMeal here, so it lines up
				// with the cReplacedItemCode that saveOrder writes.
				sql = String.format("select * from TCB_SOLDItem WHERE iSno=%d and cReplacedItemCode='%s'", iSno, item.itemCode);
				Cursor soldCursor = database.query(sql, null);
				try
				{
					if (soldCursor.moveToFirst())
					{
						// 是替换件
						if (item.requiredFlag == 1)
						{
							// A required component changes only when its stored iChangeFlg is 1.
							// In that case the stored code is looked up in SetMeal_Rep and copied
							// into the entry, while defaultItemCode stays as loaded.
							int iChangeFlg = soldCursor.getInt(soldCursor.getColumnIndex("iChangeFlg"));
							if (iChangeFlg == 1)
							{
								String code = soldCursor.getString(soldCursor.getColumnIndex("cCode"));

								sql = String.format("select cItemID,cCode,cName,cUnitName,mQty,mStdPr,mOptionAddPr,iAddPriRelateQtyFlg "
										+ "from SetMeal_Rep where cSetMealDTID='%s' and cCode='%s'", item.setMealDtId, code);
								this.cursor = database.query(sql, null);
								try
								{
									if (this.cursor.moveToNext())
									{
										item.itemCode = this.cursor.getString(this.cursor.getColumnIndex("cCode"));
										item.itemName = this.cursor.getString(this.cursor.getColumnIndex("cName"));
										item.itemId = this.cursor.getString(this.cursor.getColumnIndex("cItemID"));
										item.unitName = this.cursor.getString(this.cursor.getColumnIndex("cUnitName"));
										item.quantity = this.cursor.getDouble(this.cursor.getColumnIndex("mQty"));
										item.stdPrice = this.cursor.getDouble(this.cursor.getColumnIndex("mStdPr"));
										item.optionAddPrice = this.cursor.getDouble(this.cursor.getColumnIndex("mOptionAddPr"));
										item.addPriceByQtyFlag = this.cursor.getInt(this.cursor.getColumnIndex("iAddPriRelateQtyFlg"));
									}
								} finally
								{
									this.cursor.close();
								}
							}
							// 是选项
						}
						else
						{
							// A stored row for an optional component means it was chosen. Its
							// per-set quantity comes back from mQty_1, the column saveOrder writes
							// it into.
							item.selected = true;
							item.quantity = soldCursor.getDouble(soldCursor.getColumnIndex("mQty_1"));
						}
					}
				} finally
				{
					soldCursor.close();
				}
			}
		}
		recalcTotal();
	}

	/**
	 * Returns true once the batch has run and false if any step throws. The old rows for soldId
	 * are removed first, so an edited sale is re-inserted under fresh ids rather than updated in
	 * place.
	 */
	public boolean saveOrder()
	{
		try
		{
			if (soldId > 0)
			{// 先删除，然后添加
				session.deleteItem("" + soldId);
			}

			ArrayList<String> sqlList = new ArrayList<String>();

			// The parent row takes this id and the selected children take the following
			// consecutive ids, all carrying the parent id as iSno. Example: parent 40 with two
			// selected components gives rows 40, 41 and 42, each with iSno 40. The parent row
			// stores totalPrice as its price and 1 as iSetMealFlg.
			int soldid = session.nextSoldId();
			// 添加父项
			sqlList.add(String.format("INSERT INTO TCB_SOLDItem (" + "cSOLDID,cItemID,cName,cCode,cUnitName, "
					+ "cItemClasID,cItemClasName,  mStdPr, mQty, msQty,"
					+ "mQty_1, msQty_1, iSetMealFlg, iChangeFlg, cReplacedItemCode, cSetMealCode,iSno,cPointCode,cOrderNO" + ")"
					+ " VALUES(%d,'%s','%s','%s','%s','%s','%s',%.2f,%.2f,%.2f,%.2f,%.2f,%d,%d,'%s','%s',%d,'%s','%s');\n",
					// 0:cSOLDID,1:cItemID,2:cName,3:cCode,4:cUnitName
					// , 5:cItemClasID,6:cItemClasName, 7:mStdPr, 8:mQty,
					// 9:msQty
					// ,10:mQty_1, 11:msQty_1, 12:iSetMealFlg, 13:iChangeFlg,
					// 14:cReplacedItemCode, 15:cSetMealCode
					new Object[]
					{ soldid, itemId, itemName, itemCode, this.unitName, classId, className, totalPrice, quantity, minQty, 1d, 0d, 1, 0, "", this.itemCode, soldid, session.pointCode, session.orderNo }));

			// 添加子项
			int index = soldid;
			for (SetMealEntry item : setMealItems)
			{
				if (item.selected)
				{
					index++;
					// iChangeFlg is 0 for an unchanged required component, 1 with a "*" name
					// prefix for a swapped one, and 2 with a "+" prefix for an optional one.
					int iChangeFlg = 0;
					String prefix = "";
					if (item.requiredFlag == 1)
					{
						if (!item.itemCode.equals(item.defaultItemCode))
						{
							iChangeFlg = 1;
							prefix = "*";
						}
					}
					else
					{
						iChangeFlg = 2;
						prefix = "+";
					}

					// Child rows carry zero price because the parent row already holds the full
					// total. mQty is the per-set quantity times the parent quantity (2 × 3 = 6),
					// while mQty_1 keeps the per-set 2 for applySoldChanges to restore.
					sqlList.add(String.format("INSERT INTO TCB_SOLDItem (" + "cSOLDID,cItemID,cName,cCode,cUnitName, "
							+ "cItemClasID,cItemClasName,  mStdPr, mQty, msQty,"
							+ "mQty_1, msQty_1, iSetMealFlg, iChangeFlg, cReplacedItemCode, cSetMealCode,iSno," + "cPointCode,cOrderNO" + ")"
							+ " VALUES(%d,'%s','>%s','%s','%s','%s','%s',%.2f,%.2f,%.2f,%.2f,%.2f, %d,%d,'%s','%s',%d,'%s','%s');\n",
							// 0:cSOLDID,1:cItemID,2:cName,3:cCode,4:cUnitName
							// , 5:cItemClasID,6:cItemClasName, 7:mStdPr,
							// 8:mQty, 9:msQty
							// ,10:mQty_1, 11:msQty_1, 12:iSetMealFlg,
							// 13:iChangeFlg, 14:cReplacedItemCode,
							// 15:cSetMealCode
							new Object[]
							{ index, item.itemId, prefix + item.itemName, item.itemCode, item.unitName, classId, className, 0.00d, item.quantity * quantity, 0.00d, item.quantity, 0.00d, 2, iChangeFlg, item.defaultItemCode,
									this.itemCode, soldid, session.pointCode, session.orderNo }));
				}
			}

			// All inserts go to the database together in one batch after the list is built.
			database.execBatch(sqlList);
			return true;
		} catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Set by loadItem and used as the cSetMealID key when loading components.
	 */
	public String itemId;
	public String itemCode;
	public String itemName;
	public String unitName;
	public String classId;
	public String className;
	public double stdPrice;
	/**
	 * Parent quantity, starting at 1 or taken from the stored row; saveOrder multiplies component
	 * quantities by it, but recalcTotal does not.
	 */
	public double quantity;

	public int    editQtyFlag;					// 修改数量标志
	public double minQty;
	/**
	 * Standard price plus optionTotal, kept current by recalcTotal after every load or swap.
	 */
	public double totalPrice;
	public double optionTotal;
	public ArrayList<SetMealEntry> setMealItems;

	private AppSettings dataManager;
	private DbHelper database;
	/**
	 * Positive only when editing a stored sale; it selects the rows to read in applySoldChanges
	 * and to delete in saveOrder.
	 */
	private int soldId;
	private Context context;
	/**
	 * Used only in applySoldChanges for the substitute lookup, and closed there after each use.
	 */
	private Cursor cursor;

	private PosOrderStore session;
}
