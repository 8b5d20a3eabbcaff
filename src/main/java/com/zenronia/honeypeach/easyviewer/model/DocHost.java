package com.zenronia.honeypeach.easyviewer.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * This class runs its own looper thread. Public request methods only post messages, and the
 * document state is changed in its handler.
 */
public class DocHost extends Thread implements ISheetCreateListener
{
	private Handler mHandler;
	private Context mContext;
	// the fetch target object
	private FetchTarget mFetchTarget;
	// the building target factory
	private FetchTargetFactory mFetchTargetFactory;
	// the create doc option
	private DocCreateOption mCreateOption;
	// the doc's running base directry
	private String mBaseDirectry;
	// the current doc has sheet totals
	private int mTotalSheet;
	// the next handle sheet Id
	private int mNextHandleSheetID;
	// the sheet creator thread pool
	private SheetCreateThreadPool mSCTPool;
	
	private int mState;
	
	// the flag to stop create
	private boolean mBStopCreate;
	
	// the sheet host list array
	private ArrayList<SheetHost> mSheetHostList;
	
	// the fetch sheet range listener
	private IDocFetchSheetRangeListener mDocFetchRangeListener;
	private IDocCreateListener mDocCreateListener;
	
	// the fetch sheet range object
	private FetchSheetRange mSheetFecth;
	// whether the sheet create thread pool has been started
	private boolean mBTPoolStarted;
	
	// doc create procedure copmlete flag
	private int mDocCreateProcedure;
	
	// the flag to identify if the fetch sheet range thread is finished
	private boolean bFetchSheetFinished;
	
	// the continue fetch range thread
	private ContinueFetchRangeThread mContinueFetchRangeThread;
	
	// the number of the real creating range
	private int mRealSheetRange;
	// the flag to identify the fetch range complete is finished
	private boolean bFetchRangeCompleteFinished;
	
	// the count of create sheet finished
	private int mFinishedCount;
	
	// the constructor
	public DocHost( Context context, String BaseDir, FetchTarget fetchTarget,DocCreateOption createOption )
	{
		mContext = context;
		mFetchTarget = fetchTarget;
		// Target types other than these three leave the factory null, and the first range request
		// then fails when it uses it.
		if( mFetchTarget.getTargetType() == FetchTargetType.NormalTarget )
		{
			mFetchTargetFactory = new NormalFetchTargetFactory();
		}
		else if( mFetchTarget.getTargetType() == FetchTargetType.GDocsTarget )
		{
			mFetchTargetFactory = new GDocsFetchTargetFactory();
		}
		else if( mFetchTarget.getTargetType() == FetchTargetType.PreCreateTarget )
		{
			mFetchTargetFactory = new PreCreateFetchTargetFactory();
		}
		// A null option falls back to default options.
		if( createOption == null )
		{
			mCreateOption = new DocCreateOption();
		}
		else
		{
			mCreateOption = createOption;
		}
		
		
		// A null base directory selects the temporary directory, which is created first.
		if( BaseDir == null )
		{
			// create the default tmp directry
			FileHelper.makeDir( GlobalDefine.TMP_DIRECTRY );
			mBaseDirectry = GlobalDefine.TMP_DIRECTRY;
		}
		else
		{
			mBaseDirectry = BaseDir;
		}
		
		mTotalSheet = 0;
		mNextHandleSheetID = 0;
		mState = DocCreateState.DCS_Ready;
		mBStopCreate = false;
		mDocCreateProcedure = DocCreateProcedure.DCP_Zero;
		
		mSheetHostList = new ArrayList<SheetHost>();
		mBTPoolStarted = false;
		bFetchSheetFinished = false;
		bFetchRangeCompleteFinished = false;
		
		mRealSheetRange = 0;
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		// The no-argument Handler binds to the looper prepared just above. Every handleMessage
		// branch therefore runs on this DocHost thread, and that thread is the only one that
		// changes the sheet list, counters and state.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				switch( msg.what )
				{
				case MSG_SheetRangeReq:
					doSheetRangeReqPro( );
					break;
				case MSG_CreateBeginReq:
					// update the real fetch target range here.
					mFetchTarget.fromSheet = msg.arg1;
					mFetchTarget.toSheet = msg.arg2;
					if( !mBTPoolStarted )
					{
						mSCTPool.start();
						mBTPoolStarted = true;
						mDocCreateProcedure |= DocCreateProcedure.DCP_ReqStarted;
					}
					else
					{
						// Once the pool is started, later create requests run directly and need no
						// ready notification.
						doCreateDocReq( );
					}
					break;
				case MSG_SheetFinishedNty:
					int pageFinishedID = msg.arg1;
					doSheetCreateFinished( pageFinishedID );
					break;
					
				case MSG_SheetCreateErrNty:
					int pageErrID = msg.arg1;
					doSheetCreateError( pageErrID );
					break;
					
				case MSG_TPoolReadyNty:
					mDocCreateProcedure |= DocCreateProcedure.DCP_TPReady;
					// MSG_CreateBeginReq and MSG_TPoolReadyNty can arrive in either order. The
					// first creation runs only once both bits are set, which makes the value
					// exactly DCP_CreateExecReady (0x11).
					if( mDocCreateProcedure == DocCreateProcedure.DCP_CreateExecReady )
						doCreateDocReq( );
					break;
					
				case MSG_TIdleNty:
					System.gc();
					doSheetCreateExec( );
					break;
					
				// The pool quits before this looper, so the workers still receive MSG_QUIT.
				case MSG_Quit:
					// quit the render thread pool
					if( mBTPoolStarted )
					{
						mSCTPool.quit();
						mBTPoolStarted = false;
					}
					getLooper().quit();
					break;
					
				case MSG_FetchRangeCompleteFinished:
					DoFetchRangeCompleteFinished( msg.arg1 );
					break;
					
				case MSG_FetchRangeContinueError:
					doFetchRangeContinueError( msg.arg1 );
					break;
				}
			}
		};
		// The pool is built after mHandler so its workers report back to this looper. quit,
		// requestDocSheetRange and startCreateDoc dereference mHandler, so they may only be called
		// after this point has run.
		mSCTPool = new SheetCreateThreadPool( mCreateOption.mMaxThread, mHandler );
		
		Looper.loop();
	}
	
	public void quit()
	{
		Message msg = new Message();
		msg.what = MSG_Quit;
		mHandler.sendMessage( msg );
	}
	
	/// <summary>
	/// the method to subscribe an sheet range listener.
	/// </summary>
	public void attachDocFetchSheetRangeListener( IDocFetchSheetRangeListener reqTPListener )
	{
		mDocFetchRangeListener = reqTPListener;
	}
	
	/// <summary>
	/// the method to subscribe a render listener.
	/// </summary>
	public void attachDocCreateListener( IDocCreateListener renderListener )
	{
		mDocCreateListener = renderListener;
	}
	
	public ArrayList<SheetHost> getSheetHostList( )
	{
		return mSheetHostList;
	}
	
	public SheetHost getSheetHost( int Index )
	{
		if( Index >= 0 && Index < mSheetHostList.size() )
			return mSheetHostList.get( Index );
		else
			return null;
	}
	
	/// <summary>
	/// the method to reset the fectch target
	/// </summary>
	public void resetDocFetchTarget( FetchTarget fetchTarget )
	{
		mFetchTarget = fetchTarget;
	}
	
	/// <summary>
	/// the method to set the base directry.
	/// </summary>
	public void setBaseDirectry( String baseDir )
	{
		mBaseDirectry = baseDir;
	}
	
	/// <summary>
	/// the method to get the base directry.
	/// </summary>
	public String getBaseDirectry( )
	{
		return mBaseDirectry;
	}
	
	/// <summary>
	/// the method to clear the render directry.
	/// </summary>
	public void clearDocDirectry( )
	{
		FileHelper.deleteDir( mBaseDirectry );
	}
	
	/// <summary>
	/// the method to query the render status.
	/// </summary>
	public int getRenderStatus( )
	{
		return mState;
	}
	
	/// <summary>
	/// The method to request the doc's sheet range.
	/// Note: this method is a async method, there is no return value.
	/// </summary>
	public void requestDocSheetRange( )
	{
		Message msg = new Message();
		msg.what = MSG_SheetRangeReq;
		mHandler.sendMessage( msg );
	}
	
	// the method to stop fetchSheetRange
	public void stopSheetRangeFetch( )
	{
		if( mSheetFecth != null )
		{
			mSheetFecth.stopFetchRange();
		}
	}
	
	/// <summary>
	/// The method to request create the sheet.
	/// Note: this method is a async method, there is no return value.
	/// </summary>
	public void startCreateDoc( int fromPage, int toPage )
	{
		// Creation is accepted only after a successful range fetch, and a negative fromPage is
		// ignored. toPage is not checked here.
		if( mState != DocCreateState.DCS_SheetRange_Finished )
			return;
		if( fromPage < 0  )
			return;
		
		mBStopCreate = false;
		Message msg = new Message();
		msg.what = MSG_CreateBeginReq;
		msg.arg1 = fromPage;
		msg.arg2 = toPage;
		mHandler.sendMessage( msg );
	}
	
	
	// Synchronized with doCreateDocReq and DoFetchRangeCompleteFinished, which add hosts to the
	// list on this host's thread while it is walked here on the caller's.
	public synchronized void stopCreate()
	{
		mBStopCreate = true;
		for( SheetHost pageClient : mSheetHostList )
		{
			// skip sheets that are already done
			if( pageClient.getCreateState() != SheetHost.SheetCreateState.SCS_CreateFinished &&
				pageClient.getCreateState() != SheetHost.SheetCreateState.SCS_CreateError )
				pageClient.stopCreate();
		}
		
		if( mContinueFetchRangeThread != null )
			mContinueFetchRangeThread.stopContinueFetchRange();
	}
	
	/// <summary>
	/// the method to handle the render finished callback.
	/// </summary>
	public synchronized void onSheetCreateFinished( int pageID )
	{
		Message msg = new Message();
		msg.what = MSG_SheetFinishedNty;
		msg.arg1 = pageID;
		mHandler.sendMessage( msg );
	}
	
	/// <summary>
	/// the method to handle the render error callback.
	/// </summary>
	public synchronized void onSheetCreateError( int pageID )
	{
		Message msg = new Message();
		msg.what = MSG_SheetCreateErrNty;
		msg.arg1 = pageID;
		mHandler.sendMessage( msg );
	}
	
	/// <summary>
	/// the private send request sheet range process do in the work thread.
	/// </summary>
	private void doSheetRangeReqPro( )
	{
		mState = DocCreateState.DCS_sheetRange_Begin;
		if( mDocFetchRangeListener != null )
		{
			mDocFetchRangeListener.onDocFetchRangeBegin();
		}
		SheetMeasure sizeAttri = new SheetMeasure();
		mSheetFecth = mFetchTargetFactory.createFetchSheetRange( mFetchTarget );
		// The fetch runs synchronously, so this thread handles no other message until it returns.
		// A negative result is passed to the listener as the error code.
		int Result = mSheetFecth.fetchDocsNumbers( mFetchTargetFactory.createSheetRangeRaram( mFetchTarget, mBaseDirectry ) );
		if( Result < 0 )
		{
			mState = DocCreateState.DCS_Error;
			if( mDocFetchRangeListener != null )
			{
				mDocFetchRangeListener.onDocFetchRangeError( Result );
			}
		}
		else
		{
			mTotalSheet = Result;
			mState = DocCreateState.DCS_SheetRange_Finished;
			if( mDocFetchRangeListener != null )
			{
				mDocFetchRangeListener.onDocFetchRangeFinished( mTotalSheet, sizeAttri, mSheetFecth.hasContinueFetch() );
			}
		}
	}
	
	/// <summary>
	/// The private send create doc request process done in the work thread.
	/// </summary>
	private synchronized void doCreateDocReq( )
	{
		if( mSheetFecth.hasContinueFetch() )
		{
			mContinueFetchRangeThread =new ContinueFetchRangeThread( mSheetFecth, mHandler );
			mContinueFetchRangeThread.start();
		}
		else
		{
			bFetchRangeCompleteFinished = true;
			mRealSheetRange = mTotalSheet;
		}
		// Pre-created hosts are taken as sheet IDs 0 to size-1, so new hosts start right after
		// them. Their finished notifications are queued and handled only after this method
		// returns, and those count them as finished.
		int SheetID = 0;
		if( mSheetFecth.hasPreCreateSheetHost() )
		{
			List<SheetHost> sheetList = mSheetFecth.getPreCreateSheetHost();
			SheetID = sheetList.size();
			for( SheetHost sheet : sheetList )
			{
				mSheetHostList.add( sheet );
				onSheetCreateFinished( sheet.getSheetID() );
			}
		}
		// create the sheet list
		for( int sindex = SheetID; sindex <= mFetchTarget.toSheet; sindex++ )
		{
			SheetHost pageClient = mFetchTargetFactory.createSheetHost( mFetchTarget, sindex,
													FileHelper.createFilename( mBaseDirectry ), this );
			mSheetHostList.add( pageClient );
		}
		
		mState = DocCreateState.DCS_Creating;
		if( mDocCreateListener != null )
		{
			mDocCreateListener.onDocCreateBegin( );
		}
		
		mFinishedCount = 0;
		mNextHandleSheetID = SheetID;
		// create the sheet render thread request
		for( int sindex = 0; sindex < mCreateOption.mMaxThread && ( SheetID + sindex <= mFetchTarget.toSheet ); sindex++ )
		{
			SheetCreateThread prThread = mSCTPool.getIdleThread();
			if( prThread == null )
			{
				break;
			}
			prThread.execRenderTask( mSheetHostList.get( SheetID + sindex ) );
			mNextHandleSheetID++;
		}
	}
	
	/// <summary>
	/// The private method to handle the sheet finished notify in work thread.
	/// </summary>
	private void doSheetCreateFinished( int pageID )
	{
		mFinishedCount++;
		Logging.i( "CONTINUERANGE", "Page" + pageID + " finished" );
		
		if( mDocCreateListener != null )
		{
			// The total reported is the final range once it is known, otherwise the requested
			// span. For example, fromSheet 2 and toSheet 9 give 8.
			mDocCreateListener.onDocCreateSheetFinished( pageID, mFinishedCount, bFetchRangeCompleteFinished? mRealSheetRange:(mFetchTarget.toSheet - mFetchTarget.fromSheet + 1 )) ;
		}
		
		if( bFetchRangeCompleteFinished )
		{
			boolean bAllSheetFinished = true;
			// Completion is checked only after the range is final, and only over the first
			// mRealSheetRange hosts that were created; a request that stops below the last
			// sheet creates fewer.
			for( int idx = 0; idx < mRealSheetRange && idx < mSheetHostList.size(); idx++ )
			{
				SheetHost sheet = mSheetHostList.get( idx );
				if( sheet.getCreateState() != SheetHost.SheetCreateState.SCS_CreateFinished &&
					sheet.getCreateState() != SheetHost.SheetCreateState.SCS_CreateError )
				{
					bAllSheetFinished = false;
					break;
				}						
			}
			
			if( bAllSheetFinished )
			{
				// all sheets done
				mState = DocCreateState.DCS_CreateFinished;
				if( mDocCreateListener != null )
				{
					mDocCreateListener.onDocCreateFinished();
				}
			}
		}
	}
	
	/// <summary>
	/// The private method to handle the sheet create error notify in work thread.
	/// </summary>
	private void doSheetCreateError( int pageID )
	{
		mFinishedCount++;
		Logging.i( "CONTINUERANGE", "Page" + pageID + " error finished" );
		
		// create error
		mState = DocCreateState.DCS_Error;
		
		if( mDocCreateListener != null )
		{
			mDocCreateListener.onDocCreateError( DocCreateError.Err_No, pageID, mFinishedCount, bFetchRangeCompleteFinished? mRealSheetRange:(mFetchTarget.toSheet - mFetchTarget.fromSheet + 1 )) ;
		}
		
		if( bFetchRangeCompleteFinished )
		{
			boolean bAllSheetFinished = true;
			for( int idx = 0; idx < mRealSheetRange && idx < mSheetHostList.size(); idx++ )
			{
				SheetHost sheet = mSheetHostList.get( idx );
				if( sheet.getCreateState() != SheetHost.SheetCreateState.SCS_CreateFinished &&
					sheet.getCreateState() != SheetHost.SheetCreateState.SCS_CreateError )
				{
					bAllSheetFinished = false;
					break;
				}						
			}
			
			if( bAllSheetFinished )
			{
				// all sheets done
				mState = DocCreateState.DCS_CreateFinished;
				if( mDocCreateListener != null )
				{
					mDocCreateListener.onDocCreateFinished();
				}
			}
		}
	}
	
	/// <summary>
	/// The private method to process the thread idle notify in work thread.
	/// </summary>
	private void doSheetCreateExec( )
	{
		// A new sheet is dispatched only if creation is not stopped, the next ID is within
		// toSheet, and, once the final range is known, the ID is below mRealSheetRange. Stopping
		// only prevents new dispatches.
		if( !mBStopCreate && 
			mNextHandleSheetID <= mFetchTarget.toSheet &&
			( !bFetchRangeCompleteFinished || mNextHandleSheetID <= mRealSheetRange - 1 ) )
		{
			SheetCreateThread prThread = mSCTPool.getIdleThread();
			if( prThread != null )
			{
				prThread.execRenderTask( mSheetHostList.get( mNextHandleSheetID ) );
				mNextHandleSheetID++;
			}
		}
	}
	
	/**
	 * The range fetch continues on its own thread, so this host keeps dispatching sheets
	 * meanwhile. The result comes back as a message.
	 */
	private class ContinueFetchRangeThread extends Thread
	{
		private FetchSheetRange mContinueFetchRange;
		private Handler mHostHandler;
		
		public ContinueFetchRangeThread( FetchSheetRange fetchRange, Handler handler )
		{
			mHostHandler = handler;
			mContinueFetchRange = fetchRange;
		}
		
		@Override
		public void run()
		{
			int Result = mContinueFetchRange.continuefetchDocsNumbers();
			// A result of 0 posts nothing. A positive result finalizes the range, and any other
			// negative result goes through the error path.
			if( Result > 0 )
			{
				Message msg = new Message();
				msg.what = MSG_FetchRangeCompleteFinished;
				msg.arg1 = Result;
				mHostHandler.sendMessage( msg );
			}
			// A stopped fetch is not reported as an error
			else if( Result != FetchSheetRange.Err_Stoped )
			{
				Message msg = new Message();
				msg.what = MSG_FetchRangeContinueError;
				msg.arg1 = Result;
				mHostHandler.sendMessage( msg );
			}
		}
		
		public void stopContinueFetchRange( )
		{
			mContinueFetchRange.stopFetchRange();
		}
	}
	
	private synchronized void DoFetchRangeCompleteFinished( int Result )
	{
		bFetchRangeCompleteFinished = true;
		mRealSheetRange = Result;
		
		if( mDocCreateListener != null )
		{
			mDocCreateListener.onFetchSheetRangeCompleteFinished( mRealSheetRange );
		}
		
		boolean bAllSheetFinished = true;
		
		// When the continued fetch finds more sheets, hosts are appended from toSheet+1 and
		// toSheet moves to the new last ID. With total 10, toSheet 9 and a result of 15, hosts
		// 10..14 are added and toSheet becomes 14. This relies on the list holding exactly IDs
		// 0..toSheet.
		if( mRealSheetRange > mTotalSheet )
		{
			// add all sheetHost to sheet list
			mTotalSheet = mRealSheetRange;
			// create the sheet list
			for( int sindex = mFetchTarget.toSheet + 1; sindex <= mTotalSheet - 1; sindex++ )
			{
				SheetHost pageClient = mFetchTargetFactory.createSheetHost( mFetchTarget, sindex,
														FileHelper.createFilename( mBaseDirectry ), this );
				mSheetHostList.add( pageClient );
			}
			mFetchTarget.toSheet = mTotalSheet - 1;
			
			// handle the threads here
			SheetCreateThread prThread;
			
			// Every idle thread gets a sheet at once, because threads that went idle earlier send
			// no further notice. A thread is taken only while a sheet is left for it.
			while( mNextHandleSheetID <= mFetchTarget.toSheet && ( prThread = mSCTPool.getIdleThread() ) != null )
			{
				prThread.execRenderTask( mSheetHostList.get( mNextHandleSheetID ) );
				mNextHandleSheetID++;
			}
		}
		else
		{
			// Sheets may all have finished before the range became final, so completion is checked
			// here as well.
			for( int idx = 0; idx < mRealSheetRange && idx < mSheetHostList.size(); idx++ )
			{
				SheetHost sheet = mSheetHostList.get( idx );
				if( sheet.getCreateState() != SheetHost.SheetCreateState.SCS_CreateFinished &&
					sheet.getCreateState() != SheetHost.SheetCreateState.SCS_CreateError )
				{
					bAllSheetFinished = false;
					break;
				}						
			}
			
			if( bAllSheetFinished )
			{
				// all sheets done
				mState = DocCreateState.DCS_CreateFinished;
				if( mDocCreateListener != null )
				{
					mDocCreateListener.onDocCreateFinished();
				}
			}
		}
	}
	
	private void doFetchRangeContinueError( int Result )
	{
		// A failed continued fetch finalizes the range with the first count, so completion checks
		// can still end creation.
		DoFetchRangeCompleteFinished( mTotalSheet );
	}
	
	/// <summary>
	/// The Sheet Create Thread Pool.
	/// </summary>
	private class SheetCreateThreadPool
	{
		private Handler mHostHandler;
		private int mThreadNum;
		
		// the thread ready list
		private boolean[] mThreadReadyList;
		
		// the thread state list
		private int[] mThreadStateArray;
		private static final int SCState_Idle = 0x00000010;
		private static final int SCSate_Executing = 0x00000020;
		
		// the thread list
		private ArrayList<SheetCreateThread> mThreadList;
		
		public SheetCreateThreadPool( int maxThreadNum, Handler handler )
		{
			mThreadNum = maxThreadNum;
			mHostHandler = handler;
			
			// create the ready flag array and state array
			mThreadReadyList = new boolean[mThreadNum];
			mThreadStateArray = new int[mThreadNum];
			for( int sindex = 0; sindex < mThreadNum; sindex++ )
			{
				mThreadStateArray[sindex] = SCState_Idle;
				mThreadReadyList[sindex] = false;
			}
			
			// create the thread list
			mThreadList = new ArrayList<SheetCreateThread>( mThreadNum );
			for( int sindex = 0; sindex < mThreadNum; sindex++ )
			{
				SheetCreateThread prThread = new SheetCreateThread( sindex, this );
				mThreadList.add( prThread );
			}
		}
		
		public void start( )
		{
			for( SheetCreateThread prThread : mThreadList )
			{
				prThread.start();
			}
		}
		
		public void quit( )
		{
			for( SheetCreateThread prThread : mThreadList )
			{
				prThread.quit();
			}
		}
		
		/**
		 * The thread is marked idle before the notice is posted, so the host's getIdleThread can
		 * pick it for the next sheet.
		 */
		public void ntyThreadIdle( int rtID )
		{
			mThreadStateArray[rtID] = SCState_Idle;
			Message sendMsg = new Message();
			sendMsg.what = MSG_TIdleNty;
			sendMsg.arg1 = rtID;
			mHostHandler.sendMessage( sendMsg );
		}
		
		/**
		 * Workers call this concurrently. MSG_TPoolReadyNty is posted once, by the call that sets
		 * the last flag.
		 */
		public synchronized void ntyThreadReady( int rtID )
		{
			mThreadReadyList[rtID] = true;
			boolean bTPReady = true;
			for( int sindex = 0; sindex < mThreadNum; sindex++ )
			{
				if( mThreadReadyList[sindex] == false )
				{
					bTPReady = false;
					break;
				}
			}
			if( bTPReady )
			{
				Message sendMsg = new Message();
				sendMsg.what = MSG_TPoolReadyNty;
				mHostHandler.sendMessage( sendMsg );
			}
		}
		
		/**
		 * The thread is marked executing as it is returned, so the caller must give it a task or
		 * it stays unavailable.
		 */
		public SheetCreateThread getIdleThread( )
		{
			for( int sindex = 0; sindex < mThreadNum; sindex++ )
			{
				if( mThreadStateArray[sindex] == SCState_Idle )
				{
					mThreadStateArray[sindex] = SCSate_Executing;
					return mThreadList.get( sindex );
				}
			}
			return null;
		}
	}
	
	private class SheetCreateThread extends Thread
	{
		private SheetCreateThreadPool mSCThreadPool;
		private Handler mSCTHandler;
		private int mSCTID;
		
		public static final int MSG_EXECUTE = 0x00000010;
		public static final int MSG_QUIT = 0x00000020;
		
		public SheetCreateThread( int id, SheetCreateThreadPool prTP )
		{
			mSCTID = id;
			mSCThreadPool = prTP;
		}
		
		@Override
		public void run()
		{
			Looper.prepare();
			mSCTHandler = new Handler()
			{
				@Override
				public void handleMessage( Message msg )
				{
					switch( msg.what )
					{
					// startCreate runs to completion on this worker, and the thread is reported
					// idle only afterwards.
					case MSG_EXECUTE:
						SheetHost prcObj = ( SheetHost )msg.obj;
						prcObj.startCreate();
						mSCThreadPool.ntyThreadIdle( mSCTID );
						break;
					case MSG_QUIT:
						getLooper().quit();
						break;
					}
				}
			};
			mSCThreadPool.ntyThreadReady( mSCTID );
			Looper.loop();
		}
		
		public void execRenderTask( SheetHost prClient )
		{
			Message msg = new Message();
			msg.what = MSG_EXECUTE;
			msg.obj = prClient;
			mSCTHandler.sendMessage( msg );
		}
		
		public void quit()
		{
			Message msg = new Message();
			msg.what = MSG_QUIT;
			mSCTHandler.sendMessage( msg );
		}
	}
	
	/// <summary>
	/// Messages
	/// </summary>
	public static final int MSG_Quit = 0x00010000;
	public static final int MSG_SheetRangeReq = 0x00000001;
	public static final int MSG_CreateBeginReq = 0x00000002;
	public static final int MSG_SheetFinishedNty = 0x00000003;
	public static final int MSG_SheetCreateErrNty = 0x00000004;
	public static final int MSG_FetchRangeCompleteFinished = 0x00000005;
	public static final int MSG_FetchRangeContinueError = 0x00000006;
	public static final int MSG_TPoolReadyNty = 0x00000010;
	public static final int MSG_TIdleNty = 0x00000011;
	
	/// <summary>
	/// Doc Create State
	/// </summary>
	public static final class DocCreateState
	{
		public static final int DCS_Ready = 0x00000000;
		public static final int DCS_sheetRange_Begin = 0x00010000;
		public static final int DCS_SheetRange_Finished = 0x00020000;
		public static final int DCS_Creating = 0x00030000;
		public static final int DCS_CreateFinished = 0x00040000;
		public static final int DCS_Error = 0x00050000;
	}
	
	/**
	 * These are bit flags that are ORed together as steps complete. DCP_CreateExecReady is both
	 * bits set.
	 */
	public static final class DocCreateProcedure
	{
		public static final int DCP_Zero = 0x00000000;
		public static final int DCP_ReqStarted = 0x00000001;
		public static final int DCP_TPReady = 0x00000010;
		public static final int DCP_CreateExecReady = DCP_ReqStarted | DCP_TPReady;
	}
	
	/// <summary>
	/// Doc Create Error Reason
	/// </summary>
	public static final class DocCreateError
	{
		public static final int Err_No = 0x00000000;
		public static final int Err_SheetRange = 0x00000001;
	}
}
