/*
 * Writes one debug log snapshot of memory use. It covers the VM limits from Runtime, the system
 * memory state from ActivityManager, the PSS and dirty totals of each running app process, and the
 * native heap sizes. It needs warpstorm.getActivity() to return a Context. The static MemoryInfo
 * is refilled on each call, so concurrent calls share it.
 */
package com.elravo.warpstormandroid;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MemoryStatistics {
	/**
	 * Reused across calls; getMemoryInfo overwrites its fields in place.
	 */
	private static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	
	public static void traceMemoryInfo() {
		ActivityManager activityManager = (ActivityManager) warpstorm.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		String debugTag = "Memory stat ";
	    
	    Log.d(debugTag, "------------------------------------------------");
	    Log.d(debugTag, "Maximum amount of memory that may be used by the virtual machine, or Long.MAX_VALUE if there is no such limit:");
	    // These lines use the label as the log tag and the value as the message.
	    Log.d("Runtime.getRuntime.maxMemory = ", String.valueOf(Runtime.getRuntime().maxMemory()));
	    Log.d(debugTag, "Amount of free memory resources which are available to the running program:");
	    Log.d("Runtime.getRuntime.freeMemory = ", String.valueOf(Runtime.getRuntime().freeMemory()));
	    Log.d(debugTag, "Total amount of memory which is available to the running program:");
	    Log.d("Runtime.getRuntime.totalMemory = ", String.valueOf(Runtime.getRuntime().totalMemory()));
	    
	    activityManager.getMemoryInfo(memoryInfo);
	    Log.d(debugTag, "Total available memory on the system:");
	    Log.d("memoryInfo.availMem = ", String.valueOf(memoryInfo.availMem));
	    Log.d(debugTag, "Threshold of availMem at which we consider memory to be low and start killing background services and other non-extraneous processes:");
	    Log.d("memoryInfo.threshold = ", String.valueOf(memoryInfo.threshold));
	    Log.d(debugTag, "Set to true if the system considers itself to currently be in a low memory situation.");
	    Log.d("memoryInfo.lowMemory = ", String.valueOf(memoryInfo.lowMemory));
	    Log.d("Memory stat", "------------------------------------------------");
	    
	    // A TreeMap keyed by pid logs processes in ascending pid order, and a repeated pid keeps
	    // the last name put.
	    Map<Integer, String> pidMap = new TreeMap<Integer, String>();
	    List<RunningAppProcessInfo> runningAppProcessInfo = activityManager.getRunningAppProcesses();
	    // The running-process list can be null; the map then stays empty and the per-process
	    // section logs nothing.
	    if (runningAppProcessInfo != null) {
	        for (RunningAppProcessInfo pInfo : runningAppProcessInfo) {
	            pidMap.put( pInfo.pid, pInfo.processName );
	        }
	    }
	    Iterator<Integer> iterator = pidMap.keySet().iterator();
	    while( iterator.hasNext() ) {
	        int pid = iterator.next();
	        // Each query asks for a single pid, so the result holds one entry and every pid gets
	        // exactly one block of lines.
	        int[] myMempid = new int[] { pid };
	        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);
	        for ( Debug.MemoryInfo pidMemoryInfo : memoryInfoArray ) {
	            Log.d(debugTag, String.format("** MEMINFO in pid %d [%s] **\n", myMempid[0], pidMap.get(myMempid[0]) ) );
	            // These totals are reported in kilobytes.
	            Log.d(debugTag, " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
	            Log.d(debugTag, " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
	            Log.d(debugTag, " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");
	        }
	    }
	    
	    // The native heap figures are in bytes, unlike the per-process kilobyte totals above.
	    Log.d(debugTag, "Returns the size of the native heap: " + Debug.getNativeHeapSize() + "\n");
	    Log.d(debugTag, "Returns the amount of free memory in the native heap: " + Debug.getNativeHeapFreeSize() + "\n");
	    Log.d(debugTag, "Returns the amount of allocated memory in the native heap(used in app): " + Debug.getNativeHeapAllocatedSize() + "\n");
	}
}
