package com.weldalia.zb.machine

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Class for managing connectivity to the MachineService. Instead of managing a different service
 * connection for each listener, they can all share a reference to one MachineServiceConnectionHandler,
 * and retrieve the associated MachineService reference from it as needed.
 *
 * Clients can manually connect and disconnect to MachineService through the instance methods of this Handler,
 * or switch on ZB retry/refusal handling automatically. When automatic retry is enabled, clients can set
 * an OnMachineServiceConnectionUpdatedListener on this class which will receive status updates as retries are
 * attempted until the connection is re-established or until disconnect() is called to halt retries.
 *
 *
 * To manage MachineService connections, simply create a MachineServiceConnectionHandler instance using its constructor,
 * passing in an application Context object. Connection to MachineService can be initiated using the connect(autoReconnect) method,
 * and disconnection can be performed with disconnect(). Once the connection has been established, the MachineService reference
 * can be obtained through the machineService property:
 *
 *   val msConnectionHandler = MachineServiceConnectionHandler(applicationContext)
 *   msConnectionHandler.connect()
 *   ...
 *   msConnectionHandler.machineService?.apply{
 *   // Do something with the MachineService object here
 *   }
 *   ...
 *   msConnectionHandler.disconnect()
 *
 * MachineService connectivity is initiated using the client Context object's bindService() method.
 * All MachineService reference management is performed behind-the-scenes by this class, and
 * all interaction with the provided object is accomplished through its associated interface methods.
 *
 */

class MachineServiceConnectionHandler(private val context: Context, private val intentPackage: String = DEFAULT_INTENT_PACKAGE,
    private val intentAction: String = DEFAULT_INTENT_ACTION){

    companion object {
        private const val TAG = "MSConnectionHandler"

        private const val DEFAULT_INTENT_ACTION = "com.weldalia.zb.machine.CONNECT"
        private const val DEFAULT_INTENT_PACKAGE = "com.weldalia.zb.machine"
        /**
         * All three delays are milliseconds. Failures retry after 100 ms; a missing service or a
         * refusal waits 2000 ms.
         */
        private const val CONNECTION_TIMEOUT: Long = 2000
        private const val RETRY_TIMEOUT_MISSING_REFUSED: Long = 2000
        private const val RETRY_TIMEOUT_FAILED: Long = 100


    }

    var connectionStatus: ConnectionStatus = ConnectionStatus.STATUS_INIT

    val isConnected: Boolean
        get() = connectionStatus.isConnected

    private var serviceConnection: MachineServiceConnection? = null

    internal var machineService: IMachineService? = null

    var checkConnectionRunnable: Runnable? = null
    var checkConnectionHandler: Handler? = null
    var delayedRetryRunnable: Runnable? = null
    var delayedRetryHandler: Handler? = null
    private var countDownLatch: CountDownLatch? = null

    var autoReconnect = false
        private set
    var waitingToRetry = false

    /**
     * A single thread runs the connectSync callbacks one at a time. The async path binds without
     * an executor, so its callbacks use the main thread.
     */
    private var threadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val informListenerRunnable = Runnable(::informConnectionListeners)

    init {
        initHandlers()
    }

    private fun initHandlers(){
        checkConnectionHandler = Handler(Looper.getMainLooper())
        delayedRetryHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Tells client to establish a connection to MachineService if one is not currently active.
     * This can be used to open a link to the machine service. Returns immediately and may complete
     * at an indeterminate time. To check status, set an OnMachineServiceConnectionUpdatedListener and
     * watch its onConnectionStatusChanged() callback
     */
    fun connect( autoReconnect: Boolean = true ){

        // autoReconnect is updated even when the status below rejects the request, so
        // connect(false) during WAITING stops retries after the pending one.
        this.autoReconnect = autoReconnect

        // Attempts start only from INIT or a failed state; CONNECTING, CONNECTED and WAITING
        // already have an attempt in progress or in place.
        when( connectionStatus ){
            ConnectionStatus.STATUS_INIT,
            ConnectionStatus.STATUS_CONNECTION_FAILED,
            ConnectionStatus.STATUS_CONNECTION_REFUSED,
            ConnectionStatus.STATUS_MISSING_SERVICE -> attemptAsyncConnection()
            else -> Log.w(TAG, "Cannot fulfill request to connect(), current client status: ${connectionStatus}" )
        }

    }

    /**
     * Run a synchronous connection to MachineService. Returns Boolean as to whether the connection was successful,
     * or whether it wasn't completed within the specified timeout period.
     *
     * Note - this method blocks while connecting. Do not call on the main thread!
     *
     */

    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectSync(timeout: Long = 2, autoReconnect: Boolean = true): Boolean{
        if( isConnected ){
            return true
        }

        cleanupConnectionAttempt()
        serviceConnection = MachineServiceConnection()
        this.autoReconnect = autoReconnect

        Log.d(TAG, "Attempting to connect to package $intentPackage with action $intentAction")

        val intent = Intent(intentAction)
        intent.setPackage(intentPackage)

        var connectionSuccess = false

        if( !machineServiceIsInstalled(intent) || serviceConnection == null ){
            updateConnectionStatus(ConnectionStatus.STATUS_MISSING_SERVICE)
        } else {
            // Each call gets a fresh latch, which the CONNECTED branch of updateConnectionStatus
            // counts down.
            countDownLatch = CountDownLatch(1)
            serviceConnection!!.msConnectionHandler = this
            updateConnectionStatus( ConnectionStatus.STATUS_CONNECTING)

            // This bindService overload takes an Executor and needs API 29, hence @RequiresApi.
            // Callbacks run on threadExecutor, so they can count down the latch while this thread
            // blocks.
            context.bindService(intent, Context.BIND_AUTO_CREATE, threadExecutor, serviceConnection!!)
            try{
                // The timeout is in seconds, unlike the millisecond constants. This returns true
                // only if CONNECTED counted the latch down in time. On timeout or interrupt it
                // returns false and the attempt counts as failed, which with autoReconnect retries.
                connectionSuccess = countDownLatch!!.await(timeout, TimeUnit.SECONDS)
            } catch(ex: InterruptedException){
                Log.d(TAG, "Failed to connectSync()", ex)
            }
            if( !connectionSuccess && connectionStatus == ConnectionStatus.STATUS_CONNECTING ){
                updateConnectionStatus(ConnectionStatus.STATUS_CONNECTION_FAILED)
            }
        }
        return connectionSuccess
    }

    /**
     * Tells the client to disconnect from MachineService and destroy the connection. This method will terminate
     * any scheduled retry actions and prevent any additional attempts until connect() is called again.
     */

    fun disconnect(){
        /**
         * User ended connection, don't try to auto-reconnect without user request
         */

        autoReconnect = false

        cleanupConnectionAttempt()
        updateConnectionStatus(ConnectionStatus.STATUS_INIT)
        // autoReconnect is cleared first, then every pending retry and timeout is removed, so
        // nothing rebinds after disconnect.
        removeAllTimers()
    }

    /**
     * Function to facilitate the connection attempt to MachineService via the Context reference.
     */

    private fun attemptAsyncConnection(){

        Log.d(TAG, "Attempting to connect asynchronously to package $intentPackage with action $intentAction")

        if( isConnected ){
            // Already connected? No point
            return
        }

        // A binding left by an earlier attempt is dropped before the new one is made.
        cleanupConnectionAttempt()
        serviceConnection = MachineServiceConnection()

        val intent = Intent(intentAction)
        intent.setPackage(intentPackage)
        if( !machineServiceIsInstalled(intent) || serviceConnection == null ){
            updateConnectionStatus(ConnectionStatus.STATUS_MISSING_SERVICE)
            Log.d(TAG, "MachineService missing?")
        } else {
            Log.d(TAG, "MachineService is installed")
            serviceConnection!!.msConnectionHandler = this
            updateConnectionStatus( ConnectionStatus.STATUS_CONNECTING)
            context.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)

            checkConnecting()
        }
    }

    /**
     * Update the connection status with the provided status. If the provided status is a valid transition from
     * the current state, then our connection status state is updated and the relevant listeners are notified
     */

    internal fun updateConnectionStatus(newStatus: ConnectionStatus){
        // Repeating the current status causes no notification and none of the side effects below.
        if( newStatus != connectionStatus && validNextStatus(newStatus) ){
            Log.d(TAG,"Updating to status: ${newStatus}")
            connectionStatus = newStatus

            // The same runnable is posted for every change and reads connectionStatus only when it
            // runs, so fast transitions can reach the listener as the latest status delivered more
            // than once, with the intermediate statuses skipped.
            mainHandler.post(informListenerRunnable)

            when( connectionStatus ){
                // Returning to INIT with autoReconnect set reconnects at once, without a delay.
                ConnectionStatus.STATUS_INIT -> {
                    if( autoReconnect ) {
                        attemptAsyncConnection()
                    }
                }

                ConnectionStatus.STATUS_CONNECTING -> {
                    waitingToRetry = false
                }

                ConnectionStatus.STATUS_CONNECTED -> {
                    removeAllTimers()
                    countDownLatch?.countDown()
                    waitingToRetry = false
                }

                ConnectionStatus.STATUS_CONNECTION_FAILED -> {
                    if( autoReconnect ){
                        retryConnectionWithDelay(RETRY_TIMEOUT_FAILED)
                    }
                }

                ConnectionStatus.STATUS_CONNECTION_REFUSED -> {
                    // The binding is dropped before a retry so the next attempt binds a fresh
                    // MachineServiceConnection.
                    cleanupConnectionAttempt()
                    if( autoReconnect ){
                        retryConnectionWithDelay(RETRY_TIMEOUT_MISSING_REFUSED)
                    }
                }
                ConnectionStatus.STATUS_MISSING_SERVICE -> {
                    // A retry that finds the service still missing never reaches CONNECTING, so
                    // the flag is cleared here; otherwise the next retry would be refused and
                    // retrying would stop.
                    waitingToRetry = false
                    if( autoReconnect ) {
                        retryConnectionWithDelay(RETRY_TIMEOUT_MISSING_REFUSED)
                    }
                }
                else -> {}
            }
        }
    }

    private fun validNextStatus(newStatus: ConnectionStatus): Boolean{

        // While a delayed retry is pending, FAILED and REFUSED are ignored so the status stays
        // WAITING; the retry runnable only reconnects from WAITING, so letting these through would
        // cancel it.
        if( connectionStatus == ConnectionStatus.STATUS_WAITING &&
            listOf(ConnectionStatus.STATUS_CONNECTION_FAILED, ConnectionStatus.STATUS_CONNECTION_REFUSED).contains(newStatus) ){
            // We are awaiting a delayed connection attempt, and we've been informed that the connection has failed
            // Don't bother changing the status, we already know it's failed
            return false
        }

        // In all other current / next status combinations, update connection status with the new value

        return true
    }

    /**
     * Informs our interested listeners that the connection status has changed
     */

    private fun informConnectionListeners(){
        listener?.onConnectionStatusChanged(connectionStatus)
    }

    /*
    * Check for whether connection to MachineService is made within this class's CONNECTION_TIMEOUT time limit.
    * If the connection timeout runnable / handler have not been initialised, or if the connection status has already
    * progressed beyond CONNECT then no checks can be performed
    */

    private fun checkConnecting(){
        if( connectionStatus != ConnectionStatus.STATUS_CONNECTING ){
            return
        }

        checkConnectionRunnable = Runnable{

            // Async attempts still CONNECTING after CONNECTION_TIMEOUT (2000 ms) become FAILED,
            // which with autoReconnect schedules a retry after 100 ms.
            if( connectionStatus == ConnectionStatus.STATUS_CONNECTING ){
                updateConnectionStatus(ConnectionStatus.STATUS_CONNECTION_FAILED)
            }
        }

        // The runnable is replaced on each call; only the latest one can be cancelled
        // individually.
        checkConnectionHandler?.postDelayed(checkConnectionRunnable!!, CONNECTION_TIMEOUT)
    }

    /**
     * Stop scheduled observation of / recovery from aberrant connection attempt behaviour
     */

    private fun cancelConnectionTimeout(){
        if( checkConnectionRunnable != null && checkConnectionHandler != null ){
            checkConnectionHandler!!.removeCallbacks(checkConnectionRunnable!!)
        }
    }

    /**
     * Enable periodic connection attempts if the service connection attempt was unsuccessful
     */

    private fun retryConnectionWithDelay(retryTimeout: Long){

        Log.d(TAG, "retryConnectionWithDelay($retryTimeout), waitingToRetry: ${waitingToRetry}")

        // waitingToRetry stops a second retry from being scheduled while one is pending. It is
        // cleared again on CONNECTING, CONNECTED and MISSING_SERVICE.
        if(!isConnected && !waitingToRetry){
            waitingToRetry = true

            updateConnectionStatus(ConnectionStatus.STATUS_WAITING)

            delayedRetryRunnable = Runnable {
                // If the status moved on before the delay expired (for example to CONNECTED), the
                // retry does nothing.
                if (connectionStatus == ConnectionStatus.STATUS_WAITING ) {
                    attemptAsyncConnection()
                }
            }

            delayedRetryHandler?.postDelayed(delayedRetryRunnable!!, retryTimeout)
        }

    }

    private fun cleanupConnectionAttempt(){
        // Detach, unbind and forget the current service connection, if any, so its late callbacks
        // are ignored and it is never unbound twice, and drop the service reference
        if( serviceConnection != null ){
            serviceConnection!!.msConnectionHandler = null
            context.unbindService(serviceConnection!!)
            serviceConnection = null
        }
        machineService = null
    }

    /*
    * Cancel all pending retry and connection-timeout callbacks
    */

    private fun removeAllTimers(){
        // These handlers are used only for timeouts and retries, so clearing all their callbacks
        // leaves listener posts on mainHandler untouched.
        delayedRetryHandler?.removeCallbacksAndMessages(null)
        checkConnectionHandler?.removeCallbacksAndMessages(null)
    }

    /**
     *  Check whether the MachineService associated with the specified Intent is installed and will resolve properly
     */

    private fun machineServiceIsInstalled(intent: Intent): Boolean {
        // resolveService returns null when no service matches the package and action.
        val serviceInfo = context.packageManager.resolveService(intent, PackageManager.MATCH_ALL)
        return serviceInfo != null
    }

    // Instance properties for clients to observe connection status changes
    var listener: OnMachineServiceConnectionUpdatedListener? = null
}
