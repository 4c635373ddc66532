/*
 * Defines the result objects handed from service calls to screens, each wrapping a RetVal whose
 * Code 0 means success. EventRet carries a named action's result. BaseList adds paging queries
 * over a Pager result, and SimpleList wraps an unpaged List. The subclasses at the end fix the
 * item type so each kind of list is its own class. Message getters fall back to a fixed error text
 * when no RetVal arrived.
 */
package com.solsalio.cardstore.client;

import android.util.Log;

import com.solsalio.cardstore.bean.Bean;
import com.solsalio.cardstore.bean.FinancialRecord;
import com.solsalio.cardstore.bean.Message;
import com.solsalio.cardstore.bean.Order;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.bean.Product;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.ShopPhoto;
import com.solsalio.cardstore.bean.Withdrawal;

import java.util.Collection;
import java.util.List;

public class Events {
	/**
	 * Pairs an action name with its result so a receiver can match it with verifyAction.
	 */
	public static class EventRet<T> {
		public String action;
		public RetVal<T> retVal;
		public boolean isSuccessful;
		public EventRet(String action, RetVal<T> retVal) {
			this.action = action;
			this.retVal = retVal;
			// Success is worked out once at construction. A null retVal counts as failure.
			if(retVal!=null)
				this.isSuccessful = retVal.Code==0;
			else
				this.isSuccessful = false;
		}

		public String getMessage() {
			return retVal != null ? retVal.Msg : "接口异常";
		}

		public String toString() {
			return action + " : " + retVal;
		}

		/**
		 * Compares without regard to case, so "GetShop" matches "getshop".
		 */
		public boolean verifyAction(String action) {
			return this.action.equalsIgnoreCase(action);
		}
	}

    /**
     * Wraps a plain shop code string. It is separate from the bean of the same name.
     */
    public static class ShopCode{
       public String shopCode;
        public ShopCode(String shopCode){
            this.shopCode = shopCode;
        }
    }
	/**
	 * Wraps one page of results and answers paging questions from Pager's index, page count and
	 * totals.
	 */
	public static class BaseList<T extends Bean> {
		public RetVal<Pager<T>> retVal;
		public BaseList( RetVal<Pager<T>> retVal){
			this.retVal = retVal;
		}

		public boolean hasNext(){
			// This checks only that a page is present, not Code. Index 2 of 3 pages gives true,
			// and 3 of 3 gives false.
			if (retVal != null && retVal.Val != null)
				return retVal.Val.getIndex() < retVal.Val.getTotalPage();
			return false;
		}

		/**
		 * A successful first page (index 1 or lower) means the list should be replaced rather than
		 * appended to.
		 */
		public boolean isRefresh(){
			if (isSuccess()){
				return retVal.Val.getIndex()<=1;
			}
			return false;
		}

		public Collection<T> getResult(){
			if (isSuccess())
				return retVal.Val.getResult();
			return null;
		}
		public String getMessage(){
			return retVal!=null?retVal.Msg:"接口异常";
		}

		/**
		 * Like the other totals, this returns 0 when the call failed, so callers need no null
		 * checks.
		 */
		public int getTotalSize(){
			if (isSuccess())
				Log.d("get total size",""+retVal.Val.gettotalSize());
			return isSuccess()?retVal.Val.gettotalSize():0;
		}

		public double getTotalAmount(){
			return isSuccess()?retVal.Val.gettotalAmount():0;
		}

		public int getTotalPage(){
			return isSuccess()?retVal.Val.getTotalPage():0;
		}


		/**
		 * Success needs a non-null retVal, Code 0 and a page value. The getters above depend on
		 * all three.
		 */
		public boolean isSuccess(){
			return retVal!=null && retVal.Code==0&&retVal.Val!=null;
		}
	}

	public static class SimpleList<T extends Bean> {
		public RetVal<List<T>> retVal;
		public SimpleList( RetVal<List<T>> retVal){
			this.retVal = retVal;
		}

		public String getMessage(){
			return retVal!=null?retVal.Msg:"接口异常";
		}
		public boolean isSuccess(){
			return retVal!=null && retVal.Code==0&&retVal.Val!=null;
		}

		/**
		 * get and toArray read retVal.Val directly, so call them only after isSuccess() returns
		 * true.
		 */
		public T get(int index){
			return retVal.Val.get(index);
		}
		public Object[] toArray(){
			return retVal.Val.toArray();
		}
		/**
		 * Returns the item count of the list, or 0 on failure.
		 */
		public int getTotalSize(){
			return isSuccess()?retVal.Val.size():0;
		}
	}

	/**
	 * These subclasses add nothing but the fixed item type, giving each result kind its own class.
	 */
	public static class EventOrderList extends BaseList<Order> {
		public EventOrderList(RetVal<Pager<Order>> retVal) {
			super(retVal);
		}
	}

	public static class EventMessageList extends BaseList<Message> {
		public EventMessageList(RetVal<Pager<Message>> retVal) {
			super(retVal);
		}
	}

	public static class EventShopBranchList extends BaseList<Shop>{
		public EventShopBranchList(RetVal<Pager<Shop>> retVal) {
			super(retVal);
		}
	}

	public static class EventFinanceList extends BaseList<FinancialRecord>{
		public EventFinanceList(RetVal<Pager<FinancialRecord>> retVal) {
			super(retVal);
		}
	}

	public static class EventWithdrawalList extends BaseList<Withdrawal>{
		public EventWithdrawalList(RetVal<Pager<Withdrawal>> retVal) {
			super(retVal);
		}
	}

	public static class EventProductList extends BaseList<Product>{
		public EventProductList(RetVal<Pager<Product>> retVal) {
			super(retVal);
		}
	}

	public static class EventPaymentList extends BaseList<Payment>{
		public EventPaymentList(RetVal<Pager<Payment>> retVal) {
			super(retVal);
		}
	}

	public static class EventPhotoList extends SimpleList<ShopPhoto>{
		public EventPhotoList(RetVal<List<ShopPhoto>> retVal) {
			super(retVal);
		}
	}

}
