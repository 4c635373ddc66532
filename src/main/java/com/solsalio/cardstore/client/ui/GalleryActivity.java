/*
 * Shows the current shop's cover image and two two-column photo grids, one for photos of type 10
 * and one for type 30. Each grid ends in an empty "add" tile that opens an image chooser. onCreate
 * registers on the EventBus and may ask ShopService to pull the gallery; the photo-list event
 * fills both grids from one list split by type, and each grid's height is resized to fit its rows.
 * A long press confirms, then sends a delete request, and the index kept in mPosition is removed
 * when the delete-result event arrives. Images returned by the chooser are added to the grid
 * matching their type.
 */
package com.solsalio.cardstore.client.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rey.material.app.Dialog;
import com.squareup.picasso.Picasso;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.ActionResult;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.ShopPhoto;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.adapter.GalleryAdapter;
import com.solsalio.cardstore.client.ui.adapter.RvAdapter;
import com.solsalio.cardstore.service.ShopService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements RvAdapter.ItemClickListener, RvAdapter.ItemLongClickListener  {

    public static final String ARGS_STORE_ID = "ca:args_store_id";
    public static final String ARGS_GALLERY_TYPE = "ca:args_store_status";
    public static final int ACTIVITY_REQUEST_CODE = 100;

    RecyclerView rvShopGallery;
    GalleryAdapter rvShopAdapter;
    RecyclerView rvProductGallery;
    GalleryAdapter rvProductAdapter;

    Shop _shop;
    long mStoreid=0l;
    long mPhotoid=0l;
    /**
     * -1 means no delete is pending; a long press only opens the dialog while it is -1, so only
     * one delete runs at a time.
     */
    int mPosition = -1;
	ImageView ivCover;

    String[] Gallery;
    /**
     * Set when the user confirms a delete, so the dismiss listener keeps mPosition for the result
     * handler instead of clearing it.
     */
    private boolean isConfirm;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_gallery);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_shop = Application.getCurShop();
		if (_shop != null) {
			mStoreid = _shop.Id;
		}
		
		rvShopGallery=(RecyclerView)findViewById(R.id.rv_shop_gallery);
		rvProductGallery=(RecyclerView)findViewById(R.id.rv_product_gallery);

		ivCover = (ImageView) findViewById(R.id.imgCover);
		
		// Registered before initView, which may start the pull whose result comes back as an
		// event; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		initView();
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

	protected void initView(){
		String coveruri = _shop != null ? _shop.getCover() : null;
		if (coveruri != null && !"".equals(coveruri)) {
			Picasso.with(GalleryActivity.this).load(coveruri).into(ivCover);
		}

		if(rvShopGallery!=null) {
			rvShopAdapter = new GalleryAdapter(this, R.layout.list_item_gallery, this, this);
			// The click handlers cast the clicked view's tag to this int to tell which grid was
			// touched, so 10 and 30 must match the photo Type values.
			rvShopAdapter.setViewTag(10);
			GridLayoutManager shopLayoutManager = new GridLayoutManager(this, 2);
			rvShopGallery.setHasFixedSize(true);
			rvShopGallery.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					outRect.set(8, 8, 8, 8);
				}
			});
			rvShopGallery.setLayoutManager(shopLayoutManager);
			rvShopGallery.setAdapter(rvShopAdapter);
		}

		if(rvProductGallery!=null) {
			rvProductAdapter = new GalleryAdapter(this, R.layout.list_item_gallery, this, this);
			rvProductAdapter.setViewTag(30);
			GridLayoutManager productLayoutManager = new GridLayoutManager(this, 2);
			rvProductGallery.setHasFixedSize(true);
			rvProductGallery.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					outRect.set(8, 8, 8, 8);
				}
			});
			rvProductGallery.setLayoutManager(productLayoutManager);
			rvProductGallery.setAdapter(rvProductAdapter);
		}

		// A grid with one item or fewer holds at most the add tile, so the gallery is fetched
		// again.
		if(rvShopAdapter.getItemCount()<=1||rvProductAdapter.getItemCount()<=1) {
			onRefresh();
		}
	}

	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only results from the chooser started in onItemClick are handled.
		if (resultCode == RESULT_OK && requestCode==ACTIVITY_REQUEST_CODE) {
			String url = data.getStringExtra("url");
			Long imgid = data.getLongExtra("id", 0l);
			int type = data.getIntExtra("type", 0);
			// An empty url or an id of 0 means nothing usable came back, so the grids are left as
			// they were.
			if (!url.equals("")&&imgid!=0l) {
				ArrayList<ShopPhoto> newshopimgs = new ArrayList<ShopPhoto>();
				ShopPhoto newshopimg = new ShopPhoto();
				newshopimg.Type = type;
				newshopimg.Url = url;
				newshopimg.Id = imgid;
				newshopimgs.add(newshopimg);

				if(type==10){
					rvShopAdapter.beforeWithItems(newshopimgs);
				}else if (type==30){
				    rvProductAdapter.beforeWithItems(newshopimgs);
				}

				// The item count changed, so the grid height is recomputed from the new row count.
				resetViewHeight(type);
			}
		}
	}

	public void onEventMainThread(Events.EventPhotoList event) {
        if (event != null) {
            if (event.isSuccess()) {
				// The same full list feeds both grids; renderPhotoGrid keeps only the photos of
				// each type.
				List<ShopPhoto> photos = event.retVal.Val;
				renderPhotoGrid(photos,10);
				renderPhotoGrid(photos,30);
            }else{
				Utils.toastMessage(this,event.getMessage());
            }
        }
    }

	public void onEventMainThread(Events.EventRet<ActionResult> event) {
		if (event != null) {
			if ("ca:action_delete_photo".equals(event.action)) {
				if (event.isSuccessful) {
					// MessageData carries the deleted photo's type, which picks the grid;
					// mPosition is the index saved at the long press.
					int type = event.retVal.Val.MessageData;
					if(type==10){
						rvShopAdapter.removeItem(mPosition);
					}else if (type==30){
						rvProductAdapter.removeItem(mPosition);
					}
					resetViewHeight(type);
				}
				// Cleared whether or not the delete succeeded, so a new long press can open the
				// dialog.
				mPosition = -1;
				isConfirm = false;
			}
		}
	}

	private void resetViewHeight(int type){
		LinearLayout.LayoutParams linearParams = null;
		int rowCount = 0;
		if(type==10){
			linearParams = (LinearLayout.LayoutParams) rvShopGallery.getLayoutParams();
			// Rows are count/2 rounded: 5 items give 2.5, which rounds to 3 rows; 4 items give 2.
			rowCount = Math.round(rvShopAdapter.getItemCount()/(float)2);
		}else if (type==30){
			linearParams = (LinearLayout.LayoutParams) rvProductGallery.getLayoutParams();
			rowCount = Math.round(rvProductAdapter.getItemCount()/(float)2);
		}
		if(linearParams!=null) {
			// Each row is given 160dp, so 3 rows give 480dp before conversion to pixels.
			float dpVal = 160 * rowCount;
			linearParams.height = Utils.dip2px(GalleryActivity.this, dpVal);

			// linearParams is non-null only for types 10 and 30, so the else branch always means
			// type 30.
			if(type==10){
				rvShopGallery.setLayoutParams(linearParams);
			}else {
				rvProductGallery.setLayoutParams(linearParams);
			}
		}
	}

	private void renderPhotoGrid(List<ShopPhoto> photos,int type) {
		ArrayList<ShopPhoto> shopimgs = getShopPhoto(photos,type);
		// trailing empty item acts as the "add photo" tile
		ShopPhoto photo = new ShopPhoto();
		shopimgs.add(photo);

		if(type==10){
			rvShopAdapter.fillWithItems(shopimgs);
		}else {
			rvProductAdapter.fillWithItems(shopimgs);
		}

		resetViewHeight(type);
	}

	private ArrayList<ShopPhoto> getShopPhoto(List<ShopPhoto> allphotos,int tagid){
		ArrayList<ShopPhoto> result=new ArrayList<ShopPhoto>();
		for (ShopPhoto image:allphotos ){
			// Photos whose Type is neither 10 nor 30 appear in neither grid.
			if(image.Type==tagid){
				result.add(image);
			}
		}
		return result;
	}

	public void onRefresh() {
		startServicePullData();
	}

	@Override
	public void onItemClick(View view, int position) {
		if (view.getTag() != null) {
			int type = (int) view.getTag();
			int maxcount = 0;
			if(type==10){
				maxcount = rvShopAdapter.getItemCount();
			}else if (type==30){
				maxcount = rvProductAdapter.getItemCount();
			}
			if(maxcount>0) {
				// The last position is the add tile. For example, 3 photos plus the tile give a
				// count of 4, so position 3 opens the chooser. While MainActivity.isPOS is true,
				// tapping it does nothing.
				if (position == maxcount - 1) {
					if (!MainActivity.isPOS) {
						Intent addimage = new Intent(this, ImageChooserActivity.class);
						addimage.putExtra(ARGS_STORE_ID, mStoreid);
						addimage.putExtra(ARGS_GALLERY_TYPE, type);
						// The chooser's result returns to onActivityResult under
						// ACTIVITY_REQUEST_CODE.
						startActivityForResult(addimage, ACTIVITY_REQUEST_CODE);
					}
				} else {
					Intent intent = new Intent(this, GalleryDetailActivity.class);
					intent.putExtra("ca:extra_title", "");
					intent.putExtra("extra_current_position", position);
					ArrayList<String> templist = new ArrayList<String>();
					GalleryAdapter adapter = null;
					if (type == 10) {
						adapter = rvShopAdapter;
					} else if (type == 30) {
						adapter = rvProductAdapter;
					}

					// Stops before the last index to leave out the add tile; photos with an empty
					// or null Url are skipped.
					for (int i = 0; i < adapter.getItemCount() - 1; i++) {
						ShopPhoto photo = adapter.getItem(i);
						if (photo.Url != null && !"".equals(photo.Url)) {
							templist.add(photo.Url);
						}
					}

					int size = templist.size();
					Gallery = new String[size];
					// toArray fills the presized array, which is then passed to the detail screen.
					Gallery = templist.toArray(Gallery);
					intent.putExtra("extra_images_urls", Gallery);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		// Unlike onItemClick, the tag is cast without a null check.
		int type = (int) view.getTag();
		Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The device vibrates for 500 ms on every long press, even while a delete is pending.
		vib.vibrate(500);
		if (mPosition == -1) {
			mPosition = position;
			final Dialog mDialog = new Dialog(GalleryActivity.this);
			if(type==10) {
				mPhotoid = rvShopAdapter.getItem(position).Id;
			}else if(type==30){
				mPhotoid = rvProductAdapter.getItem(position).Id;
			}else{
				return true;
			}
			mDialog.title(R.string.title_delphoto_dialog)
					.positiveAction(R.string.btn_delphoto_confirm)
					.positiveActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With a photo id of 0, confirming does nothing and the dialog stays
							// open.
							if (mPhotoid != 0) {
								Intent service = new Intent(getApplicationContext(), ShopService.class);
								service.setAction("ca:action_delete_photo");
								service.putExtra("ca:args_store_id", mStoreid);
								service.putExtra("ca:args_photo_id", mPhotoid);
								startService(service);
								// Set before dismiss, because dismiss triggers the listener that
								// would otherwise reset mPosition.
								isConfirm = true;
								mDialog.dismiss();
							}
						}
					})
					.negativeAction(R.string.btn_delphoto_cancel)
					.negativeActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isConfirm = false;
							mDialog.dismiss();
						}
					}).cancelable(true);
			// Cancelling or pressing back resets mPosition so the next long press can open a
			// dialog.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isConfirm) {
						mPosition = -1;
					}
				}
			});
			mDialog.show();
		}
		return true;
	}

	private void startServicePullData() {
		// mStoreid stays 0 when there was no current shop at creation.
		Intent service = new Intent(this, ShopService.class);
		service.setAction("ca:action_get_storegallery");
		service.putExtra("ca:args_store_id", mStoreid);
		startService(service);
	}
}
