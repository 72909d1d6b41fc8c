/*
 * Lists the device's image albums and, after the user picks a photo in SelectPhotoGridActivity,
 * returns that photo's path together with a location to the caller. onCreate starts repeated
 * location requests, and the callback writes each fix into this activity's fields and into the
 * static fields shared through LocationBaseActivity. The chosen album's images are handed to the
 * grid through the ImageListHolder singleton rather than the intent. When the grid returns
 * RESULT_OK, the result is built from the starting intent. If no address was obtained here, a
 * shared address less than three minutes old is used instead.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.meedoon.smarttalk.ui.adapter.album.AlbumHelper;
import com.meedoon.smarttalk.ui.adapter.album.ImageBucket;
import com.meedoon.smarttalk.ui.adapter.album.ImageBucketAdapter;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.NavigationBar;

import java.util.List;

public class PhotoDirListActivity extends LocationBaseActivity {

    /**
     * Request code for the grid screen; onActivityResult acts only on this code with RESULT_OK.
     */
    private static final int REQ_GET_CROP_PORTRAIT = 1;
    private List<ImageBucket> dataList = null;
    private ListView listView = null;
    private ImageBucketAdapter adapter = null;
    private AlbumHelper helper = null;
    private Bitmap bitmap;
    /**
     * Read from the "CropImage" extra, defaulting to true, and forwarded to the grid as
     * "CropImageFlag".
     */
    private boolean cropImageFlag = true;

    /**
     * 200 lies outside both the latitude range (±90) and the longitude range (±180); these values
     * are returned unchanged when no fix arrives.
     */
    private double locationLat = Double.valueOf(200);
    private double locationLon = Double.valueOf(200);
    /**
     * onActivityResult compares against this default text to decide whether to fall back to the
     * shared address.
     */
    private String locationAddress = "定位失败";
    /**
     * Counts every location callback, successes and failures alike; onLocationFail uses it to give
     * up.
     */
    private int locationCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_dir_list);
        setLocationCallback(callback);
        // Not one-shot, so requests repeat until stopLocation is called from the callback.
        setOneShot(false);
        startLocation();

        cropImageFlag = getIntent().getBooleanExtra("CropImage", true);
        helper = AlbumHelper.getHelper(getApplicationContext());

        dataList = helper.getImagesBucketList(true);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tt_default_album_grid_image);

        listView = findViewById(R.id.photo_dir_listview);
        adapter = new ImageBucketAdapter(PhotoDirListActivity.this, dataList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(PhotoDirListActivity.this, SelectPhotoGridActivity.class);
                // Tapping an album with no images does nothing; no screen is opened.
                if (dataList.get(position).imageList != null && dataList.get(position).imageList.size() > 0) {
                    ImageListHolder.getInstance().setData(dataList.get(position).imageList);
                    intent.putExtra("name", dataList.get(position).bucketName);
                    intent.putExtra("CropImageFlag", cropImageFlag);
                    startActivityForResult(intent, REQ_GET_CROP_PORTRAIT);
                }
            }
        });

        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);

        Button btn_left = navigationBar.getBtn_left();
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports RESULT_CANCELED with no data.
                PhotoDirListActivity.this.setResult(RESULT_CANCELED, null);
                PhotoDirListActivity.this.finish();
            }
        });

        String leftText = getIntent().getStringExtra("LeftText");
        if(!StringUtils.isStrEmpty(leftText)){
            btn_left.setText(leftText);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code leaves this screen open.
        if (requestCode == REQ_GET_CROP_PORTRAIT && resultCode == RESULT_OK) {
            String outputPath = data.getStringExtra("OutputPath");
            Intent intent = getIntent();

            // Age in milliseconds of the shared address; 180000 ms is three minutes, so one saved
            // 100 s ago gives diff=100000 and qualifies.
            long diff = System.currentTimeMillis() - LocationBaseActivity.locationAddressTime;
            // Falls back only when this screen has no usable address and the shared address is
            // non-empty, recent and has coordinates.
            if(("定位失败".equals(locationAddress) || StringUtils.isStrEmpty(locationAddress)) && !StringUtils.isStrEmpty(LocationBaseActivity.locationAddressStr) && diff < 180000 && LocationBaseActivity.earthLocation != null){
                locationAddress = LocationBaseActivity.locationAddressStr;
                locationLat = LocationBaseActivity.earthLocation.latitude;
                locationLon = LocationBaseActivity.earthLocation.longitude;
            }

            // The caller's own intent is reused as the result, so its original extras travel back
            // along with these.
            intent.putExtra("OutputPath", outputPath);
            intent.putExtra("locationLat", locationLat);
            intent.putExtra("locationLon", locationLon);
            intent.putExtra("locationAddress", locationAddress);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private LocationResultCallback callback = new LocationResultCallback() {
        @Override
        public void onLocationSuccess(LatLng latLng, String address, int resultCode, float rate, float direction) {
            locationLat = latLng.latitude;
            locationLon = latLng.longitude;
            locationAddress = address;
            // Own fields take the fix even with an empty address, but the shared fields change
            // only for a non-empty address, which keeps them usable as the fallback above.
            if(!StringUtils.isStrEmpty(address)){
                locationAddressStr = address;
                earthLocation = latLng;
                locationAddressTime = System.currentTimeMillis();
            }
            // The first success ends location requests.
            stopLocation();
            locationCount++;
        }

        @Override
        public void onLocationFail() {
            // With only failures, counts 0, 1 and 2 keep going and the fourth failure, seen with
            // count 3, stops requests.
            if(locationCount > 2){
                stopLocation();
            }
            locationCount++;
        }
    };
}
