package com.tordetec.mobileums.integrate.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetec.mobileums.integrate.AppPackageManager;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;

public class ReView extends Activity
{
	private Gallery mGallery;								// 갤러리 뷰
	private TextView mFileDateInfo;							// 파일 이름(시간) 정보
	private ImageView mImgView;								// 이미지 뷰
	
	private ImageAdapter mImgAdapter;						// 이미지 어댑터
	
	private File[] mFileArray; 								// 파일 배열
	private String mPath;									// 기본 사진 경로
	private Context mContext;
	
	private Bitmap[] mBitmap;								// 비트맵 배열
	

	private int mBitmapReader;								// 비트맵 초기화 상태값 - 1일 때 사용 or 삭제
	
	private int mGalleryImgWidth;							// 갤러리 아이템 가로크기 
	private int mGalleryImgHeight;							// 갤러리 아이템 세로크기

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.review);
		
		mContext = this;
		mGallery = (Gallery) findViewById(R.id.gallery);
		mFileDateInfo = (TextView)findViewById(R.id.tv_file_info);
		
		mImgView = (ImageView) findViewById(R.id.image);
		mImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	
		String pkgName = this.getPackageName();
		AppPackageManager pckManager = new AppPackageManager(this);
		String fileFolderName = pckManager.getFolderName(pkgName);
		
		// Images are read from this folder only; subfolders are skipped in getBitmap.
		mPath = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + fileFolderName;					// 기본 사진경로 + package name
		
		mGalleryImgWidth = DisplayUtil.getPixelToDP(this, 150);
		mGalleryImgHeight = DisplayUtil.getPixelToDP(this, 110);
	
		// The task constructor shows a ProgressDialog, so the task must be created on the UI
		// thread, as it is here.
		LoadingTask loadTask = new LoadingTask(mContext);
		loadTask.execute();
	}

	
	/** 갤러리 액션 함수*/
	
	// 갤러리 롱클릭에 의한 파일 삭제
	AdapterView.OnItemLongClickListener itemLongClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
			// pos indexes mFileArray, which stays aligned with mBitmap because both come from the
			// same sorted array.
			deleteAlretDialog(mFileArray[pos]);
			return true;
		}
		
	};
	
	
	/**
	 * @Method : deleteAlretDialog
	 * @Function : 파일 삭제
	 * @param : 파일 객체
	 * @return : void
	 */
	private void deleteAlretDialog(final File ImageFile)
	{
		new AlertDialog.Builder(this).setMessage(ImageFile.getName())
		.setNeutralButton(getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
				// 파일 널처리 - 상위 메서드에서 구현
				Boolean delete = ImageFile.delete();
				if (delete)
				{
					Toast.makeText(mContext, getResources().getString(
							R.string.FILE_DEL_OK), Toast.LENGTH_SHORT).show();
					if (getSDCardStatus() == -1)
					{
						exitActivityDialog(getResources().getString(
								R.string.SD_CARD_ERR));
					} else
					{
						// Rebuilds both arrays after the delete. The adapter is set again so the
						// gallery reads the new mBitmap length. Deleting the last file gives -2,
						// which leads to the closing dialog.
						mBitmapReader = getBitmap(); // 비트맵 재생성
						if (mBitmapReader == 1)
						{
							mGallery.setAdapter(mImgAdapter);
							mImgView.setImageBitmap(null);
							mFileDateInfo.setText("");
							
						} else
						{
							exitActivityDialog(getResources().getString(
									R.string.FILE_ACC_ERR));
							mImgAdapter.notifyDataSetInvalidated();
						}
					}
				} else
				{
					Toast.makeText(mContext, getResources().getString(
							R.string.FILE_DEL_ERR), Toast.LENGTH_SHORT)
							.show();
				}
				
				
			}
		}).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}


	/**
	 * @Method : insertionSort
	 * @Function : 최신 파일 정렬을 위한 파일명으로 정렬
	 * @param : 파일 배열
	 * @return : 정렬된 파일배열
	 */
	public File[] insertionSort(File[] fileName)
	{
	
		// Sorts in place in descending File.compareTo order, so the greatest path name comes
		// first. Arrays with fewer than two entries are returned unchanged.
		for (int i = fileName.length - 2; i >= 0; i--)
		{
			for (int j = i; j < fileName.length - 1; j++)
			{
				if (fileName[j].compareTo(fileName[j + 1]) < 0)
				{
					File temp = fileName[j + 1];
					fileName[j + 1] = fileName[j];
					fileName[j] = temp;
					
				}
			}
		}
		return fileName;
	}

	/**
	 * @Method : getSDCardStatus
	 * @Function : SD 카드 유무 및 동작 상태 확인
	 * @param : void
	 * @return : int
	 */
	public int getSDCardStatus()
	{
		// Only the shared state counts as an error. Other states fall through, and getBitmap
		// then reports them through file.exists().
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
		{
			return -1;
		}
		return 1;
	}

	
	/**
	 * @Method : getBitmap
	 * @Function : 갤러리 아이템 생성(비트맵 생성)
	 * @param : void
	 * @return : int - -1;SD 카드 접근 불가능, -2;파일 없음, 1; 로드파일
	 */
	public int getBitmap()
	{
		File file = new File(mPath);
		File[] files = file.listFiles();
		if (file.exists() && files != null)
		{
			ArrayList<File> file_arraylist = new ArrayList<File>();
			for (int i = 0; i < files.length; i++)
			{
				if (!files[i].isDirectory())
				{
					file_arraylist.add(files[i]);
				}
			}
			
			int fileListLength = file_arraylist.size();
			
			if (fileListLength < 1)
			{
				return -2;
			}
			
			if(mBitmap != null)
			{
				// Dropping the old references lets the previous bitmaps be collected; they are not
				// recycled here.
				mBitmap = null;
			}
			if(mFileArray != null)
			{
				mFileArray = null;
			}
			
			mFileArray = new File[fileListLength];
			
			for(int i=0; i< fileListLength; i ++)
			{
				mFileArray[i] = file_arraylist.get(i);
			}
			
			mFileArray = insertionSort(mFileArray);
			
			mBitmap = new Bitmap[fileListLength];
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// On SDK 8 and below each image is decoded at half width and half height, a quarter of
			// the pixels. Later versions halve it until it is no wider than the screen, the most
			// it is shown at.
			if (Build.VERSION.SDK_INT <= 8)
			{
				bitmapOptions.inSampleSize = 2;
			} 
				
			for (int i = 0; i < mBitmap.length; i++)
			{
				if (Build.VERSION.SDK_INT > 8)
				{
					bitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mFileArray[i].getAbsolutePath(), bitmapOptions);
					bitmapOptions.inJustDecodeBounds = false;
					bitmapOptions.inSampleSize = 1;
					while (bitmapOptions.outWidth / bitmapOptions.inSampleSize > screenWidth)
					{
						bitmapOptions.inSampleSize *= 2;
					}
				}
				// decodeFile yields null for files it cannot decode, so mBitmap may hold null
				// entries.
				mBitmap[i] = BitmapFactory.decodeFile(mFileArray[i]
						.getAbsolutePath(), bitmapOptions);
			}
			
			Log.i("cs", "Bitmap Create Num : " + mBitmap.length);
			return 1;
		} 
		else return -1;
	}

	/**
	 * @Method : exitActivityDialog
	 * @Function : 에러 메세지와 해당 Activity 종료 화면(다이얼로그) 생성
	 * @param : 에러 메세지
	 * @return : void
	 */
	private void exitActivityDialog(String msg)
	{
		new AlertDialog.Builder(this).setMessage(msg)
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ReView.this.finish();
				
			}
		}).show();
	}

	
	/**
	 * @Class : LoadingTask
	 * @Function 
	 * 		          : 컨텐츠 로딩을 위한 로딩 스레드
	 */
	class LoadingTask extends AsyncTask<Void, Integer, Integer>
	{
		private ProgressDialog mDialog;
		private Context context;

		public LoadingTask(Context context)
		{
			this.context = context;
			mDialog = new ProgressDialog(context);
			mDialog.setMessage("Loading...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{	
			// getBitmap still runs after this error dialog is posted.
			if (getSDCardStatus() == -1)
			{
				// 다이얼로그는 UI 스레드에서 생성해야 한다
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						exitActivityDialog(getResources().getString(
								R.string.SD_CARD_ERR));
					}
				});
			}
			
			mBitmapReader = getBitmap();
			
			return mBitmapReader;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			mDialog.dismiss();
			// The adapter and click listeners are only set up after a successful load. Delete is
			// reachable only then, so mImgAdapter is non-null there.
			if (result == 1)
			{
				mImgAdapter = new ImageAdapter(context);
				mGallery.setAdapter(mImgAdapter);

				mGallery.setOnItemClickListener(new OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
					{
						mImgView.setImageBitmap(mBitmap[pos]);
						String fileName = mFileArray[pos].getName();
						
						try
						{
							// The name is expected to be yyyyMMdd, one separator character, then
							// HHmmss. For example, a name with "20201231_235959" at the start
							// shows "2020-12-31 23:59:59". Shorter names fall back to the raw file
							// name.
							String fileDate = ""+ fileName.substring(0, 4)+
											"-"+ fileName.substring(4, 6)+
											"-"+ fileName.substring(6, 8)+
											" "+ fileName.substring(9, 11)+
											":"+ fileName.substring(11, 13)+
											":"+ fileName.substring(13, 15);
							
							mFileDateInfo.setText(fileDate);
						} catch (StringIndexOutOfBoundsException sioobe)
						{
							sioobe.printStackTrace();
							mFileDateInfo.setText(fileName);
						}
					}
				});

				mGallery.setOnItemLongClickListener(itemLongClick);

			} else
			{
				exitActivityDialog(getResources().getString(
						R.string.FILE_ACC_ERR));
			}
		}
	}

	/**
	 * @Class : ImageAdapter
	 * @Function : 갤러리 아이템 생성 Adapter - 상속 BaseAdapter
	 *
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context context;
		private int itemBackGround;

		ImageAdapter(Context context)
		{
			this.context = context;
			TypedArray typeArray = obtainStyledAttributes(R.styleable.Gallery);
			itemBackGround = typeArray
					.getResourceId(
							R.styleable.Gallery_android_galleryItemBackground, 0);
			// A TypedArray must be recycled once its values are read.
			typeArray.recycle();
		}

		public int getCount()
		{
			return mBitmap.length;
		}

		public Object getItem(int position)
		{
			return mBitmap[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(mBitmap[position]);
			imageView.setLayoutParams(new Gallery.LayoutParams(mGalleryImgWidth,mGalleryImgHeight));
			imageView.setBackgroundResource(itemBackGround);
			return imageView;
		}
	}


	 // 메모리 해제
	 @Override protected void onDestroy() { 
		 super.onDestroy(); 
		 // Bitmaps are recycled only when the last load succeeded. The catch skips null entries
		 // left by undecodable files.
		 if(mBitmapReader == 1) 
		 { 
			 for(int i=0; i<mBitmap.length; i++){ 
				 try{ 
					 mBitmap[i].recycle(); 
					 mBitmap[i] = null; 
					 } 
				 catch(NullPointerException npe){
					 continue;
				 }
			 } 
		 } else{
			 return; 
		 }
	 }

	
}
