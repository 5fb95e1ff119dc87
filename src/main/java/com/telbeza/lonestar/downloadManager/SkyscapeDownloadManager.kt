/*
 * Downloads a title over the network and installs it: it fetches the product manifest, checks
 * whether a newer edition is published, queues the edition zip with the Android DownloadManager,
 * polls its progress, then validates and unzips the file and stores the edition manifest beside
 * the content. Progress and results reach the rest of the app only through broadcasts and the
 * current download entity saved in PrefUtils, whose downloadStatus is rewritten at each stage.
 * Control runs from downloadTitle through downloadTitleZip and downloadTitleProgress. When the
 * poll reaches 100, updateDownloadProgress calls downloadCompleted, then extractTitle,
 * extractTitleZip and downloadTitleEditionManifest. parentContainer and the saved downloadId are
 * the state the stages share: each later step rebuilds the zip path and the DownloadManager query
 * from them.
 */
package com.telbeza.lonestar.downloadManager

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.util.Log

import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.api.VendorHosts
import com.telbeza.lonestar.api.WebServiceManager
import com.telbeza.lonestar.repository.SkyscapeTitleAPI
import com.telbeza.lonestar.repository.utils.FileUtils
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper
import com.telbeza.lonestar.repository.utils.ZipUtils
import com.telbeza.lonestar.util.PrefUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SkyscapeDownloadManager: DownloadContract() {

    /**
     * Subdirectory of the app's external files dir that holds the zip. It starts null, which means
     * the root of that dir, and becomes Environment.DIRECTORY_DOWNLOADS after a SecurityException
     * in downloadTitleZip. Validation and extraction read it again, so they look in the same place
     * the zip was sent.
     */
    private var parentContainer: String? = null

    private val TAG = "SkyscapeDownloadManager"

    private val downloadManager = StandaloneApplication.getAppContext()
        .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * productUUID and productKey are built into every remote URL and local file name used here.
     */
    private val productUUID: String =
        StandaloneApplication.getAppContext().getString(R.string.productUUID)

    private val productKey: String =
        StandaloneApplication.getAppContext().getString(R.string.product_key_name)

    /**
     * Only broadcasts ACTION_DOWNLOAD_PAUSED; nothing in this method changes the download itself.
     */
    override fun downloadPaused() {
        Log.d(TAG, "downloadPaused()")
        val intent = Intent().apply {
            action = ACTION_DOWNLOAD_PAUSED
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
    }

    override fun downloadResumed() {
        Log.d(TAG, "downloadResumed()")
        val intent = Intent().apply {
            action = ACTION_DOWNLOAD_RESUMED
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
    }

    /**
     * Every poll pass of downloadTitleProgress ends here. A new value is broadcast with the
     * DOWNLOAD_PROGRESS extra, the entity's downloadStatus is set to 4, the value is stored
     * through setProgress, and a value of 100 hands off to downloadCompleted.
     */
    override fun updateDownloadProgress(progress: Int) {

        // The poll loop reports failure as INVALID, so every failure ends up in downloadCancelled.
        if (progress == INVALID) {
            downloadCancelled()
            return
        }

        // A repeated value, for example 42 read on two passes in a row, is dropped without a
        // broadcast or a preference write.
        if (mProgress == progress) {
            return
        }

        val intent = Intent().apply {
            putExtra(DOWNLOAD_PROGRESS, progress)
            action = ACTION_DOWNLOAD_PROGRESS
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
        // This also runs for 100, just before downloadCompleted writes status 1.
        PrefUtils.getCurrentDownloadEntity().apply { downloadStatus = 4 }.let(PrefUtils::setCurrentDownloadEntity)
        Log.d(TAG, "updateDownloadProgress() : $progress")
        setProgress(progress)

        if (progress == 100) {
            downloadCompleted()
        }
    }

    /**
     * Runs on the polling coroutine, so validation runs there as well, while extraction is
     * launched separately.
     */
    override fun downloadCompleted(){
        Log.d(TAG, "extractionCompleted()")
        val intent = Intent().apply {
            action = ACTION_DOWNLOAD_COMPLETE
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
        // Status 1 is written before validation; validateDownloadedZip then rewrites it, to 1 if
        // the zip passes and to 2 if not.
        PrefUtils.getCurrentDownloadEntity().apply { downloadStatus = 1 }.let(PrefUtils::setCurrentDownloadEntity)
        // The poll reports 100 only once DownloadManager no longer reports the download as running;
        // should it still do so here, this call neither validates nor extracts.
        val currentStatus = checkDownloadStatus()
        if(currentStatus != DownloadManager.STATUS_RUNNING) {
            if(validateDownloadedZip()) {
                extractTitle()
            }else{
                downloadCancelled()
            }
        }else{
            Log.i(TAG, "DownloadManager.STATUS_RUNNING")
        }
    }

    /**
     * Clears the pause flag so no paused state remains after a failed or abandoned download, then
     * broadcasts ACTION_DOWNLOAD_CANCELLED.
     */
    override fun downloadCancelled() {
        Log.d(TAG, "downloadCancelled")
        setPauseStatus(false)
        val intent = Intent().apply {
            action = ACTION_DOWNLOAD_CANCELLED
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
    }

    /**
     * Called by downloadTitleManifest on each attempt, so a retried fetch broadcasts once per try.
     */
    override fun manifestDownloadStatus(downloaded: Boolean) {
        Log.d(TAG, "manifestDownloadStatus() : $downloaded")
        val intent = Intent().apply {
            putExtra(MANIFEST_DOWNLOAD_STATUS, downloaded)
            action = ACTION_TITLE_MANIFEST_DOWNLOAD
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
    }

    /**
     * Receivers tell the outcome from the EXTRACT_STATUS extra on ACTION_EXTRACT. The same action
     * with EXTRACT_STATUS_PROGRESS is sent when extraction starts. Success writes downloadStatus
     * 5, and failure writes 2.
     */
    fun extractComplete(success : Boolean) {
        Log.d(TAG, "extractComplete() : $success")
        val intent = Intent().apply {
            if(success) {
                putExtra(EXTRACT_STATUS, EXTRACT_STATUS_COMPLETE)
                PrefUtils.getCurrentDownloadEntity().apply { downloadStatus = 5 }.let(PrefUtils::setCurrentDownloadEntity)
            }else{
                putExtra(EXTRACT_STATUS, EXTRACT_STATUS_FAILED)
                PrefUtils.getCurrentDownloadEntity().apply { downloadStatus = 2 }.let(PrefUtils::setCurrentDownloadEntity)
            }
            action = ACTION_EXTRACT
        }
        StandaloneApplication.getAppContext().sendBroadcast(intent)
    }

    /**
     * With the defaults, block runs up to three times: try, wait 1000 ms, try, wait 2000 ms, then
     * one last try. The delay doubles each round and is capped at maxDelayMs. It returns early on
     * the first result that isSuccess accepts.
     */
    private suspend fun <T> retryWithBackoff(
        times: Int = 3,
        initialDelayMs: Long = 1000,
        maxDelayMs: Long = 8000,
        factor: Double = 2.0,
        isSuccess: (T) -> Boolean,
        block: suspend () -> T
    ): T {
        var currentDelay = initialDelayMs
        repeat(times - 1) {
            val result = block()
            if (isSuccess(result)) return result
            delay(currentDelay)
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelayMs)
        }
        // The last attempt's result is returned whether or not isSuccess accepts it, so callers
        // still check the value themselves.
        return block()
    }

    /**
     * onUpdateAvailable runs on the main thread when an edition update is found, before its zip is
     * enqueued.
     */
    fun downloadTitle(onUpdateAvailable: Runnable) {
        // Everything runs in a GlobalScope coroutine, so the work is not cancelled with any screen
        // and goes on until it finishes or returns early.
        GlobalScope.launch {
            val manifestDownloaded = retryWithBackoff(
                isSuccess = { it }, // Stop retrying once the manifest is downloaded
                block = { downloadTitleManifest() }
            )
            // Stops when the manifest could not be fetched after all retries, or when
            // DownloadManager still reports the saved download as running, so a second zip is not
            // queued over it.
            if(!manifestDownloaded || checkDownloadStatus() == DownloadManager.STATUS_RUNNING || checkDownloadStatus() == DownloadManager.STATUS_RUNNING) return@launch
            // The edition names come from the title just fetched; the receiver that stores it runs later.
            PrefUtils.getCurrentDownloadEntity()?.also { it.title = SkyscapeTitleAPI(StandaloneApplication.getAppContext()).getTitle(productKey) }?.let(PrefUtils::setCurrentDownloadEntity)
            // isEditionUpdate compares timestamps for the name built by getEditionName, which
            // depends on the title stored on the line above when the user has not purchased.
            val updateAvailable = isEditionUpdate()
            if(updateAvailable){
                withContext(Dispatchers.Main) { onUpdateAvailable.run() }
                // The order matters: downloadTitleZip saves the new downloadId in the entity, and
                // downloadTitleProgress reads that id to build its query.
                downloadTitleZip()
                downloadTitleProgress()
            }
        }
    }

    fun extractTitle() {
        Log.d(TAG, "extractTitle()")
        // Extraction runs first because extractTitleZip creates the title store directory that the
        // edition manifest is written into. After a failed extraction no manifest is written, so
        // the next update check fetches the edition again.
        GlobalScope.launch {
            if (extractTitleZip()) {
                downloadTitleEditionManifest()
            }
        }
    }

    /**
     * The customer id picks the per-user receipt directory and title store path.
     */
    private fun getUserId(): String {
        return PrefUtils.getSkyscapeCustomerId()
    }

    private fun isSnoOrVoucherAvailable():Boolean {
        return PrefUtils.isSerialNumberAvailable() || PrefUtils.isVoucherBasedPurchase()
    }

    private fun isPurchasedUser(): Boolean {
        return isReceiptAvailable(getUserId()) || isSnoOrVoucherAvailable()
    }

    /**
     * Purchased users with a receipt, serial number or voucher get the purchased edition from
     * preferences. Others fall back to the stored title's currentEdition.
     */
    private fun getEdition(): String? {
        return if(isReceiptAvailable(getUserId())){
            PrefUtils.getPurchasedEdition()
        }else if(isSnoOrVoucherAvailable()){
            PrefUtils.getPurchasedEdition()
        }else{
            PrefUtils.getCurrentDownloadEntity().title?.currentEdition
        }
    }

    /**
     * Returns productKey, a dot and the edition. For example, key "abc" and edition "pro" give
     * "abc.pro", which then names "abc.pro.zip" and "abc.pro.manifest". Users without a purchase
     * get the title's sample edition. Each call reads preferences and receipt files again, so all
     * these paths assume the purchase state does not change between download and extraction.
     */
    private fun getEditionName(): String {
        val editionName = if (isPurchasedUser()) {
            getEdition()
        } else {
            PrefUtils.getCurrentDownloadEntity()?.title?.sample
        }
        return "$productKey.$editionName"
    }

    /**
     * Starts polling the download whose id is already saved, without queuing anything.
     */
    fun setupProgress() {
        GlobalScope.launch {
            downloadTitleProgress()
        }
    }

    /**
     * Polls DownloadManager every PROGRESS_POLL_INTERVAL_MS. The loop ends with progress -1 when
     * the download fails, its row is missing or any exception occurs. It ends with 100 once the
     * downloaded bytes equal a positive total size and DownloadManager no longer reports the
     * download as running. Every pass, including the last, goes through updateDownloadProgress.
     */
    private suspend fun downloadTitleProgress() = withContext(Dispatchers.Default){
        // The id is read once, so a download queued after polling starts is not followed by this
        // loop.
        val currentDownloadEntity = PrefUtils.getCurrentDownloadEntity()
        val query = DownloadManager.Query()
        query.setFilterById(currentDownloadEntity.downloadId)

        var shouldContinue = true
        // Stays 0 until DownloadManager reports a size; COLUMN_TOTAL_SIZE_BYTES is -1 while the
        // size is unknown, and the check below treats that the same as 0.
        var totalSize = 0
        var progress = 0
        while (shouldContinue) {
            try {
                downloadManager.query(query).apply {
                    try {
                        if (moveToFirst()) {
                            val status = getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))
                            if (status == DownloadManager.STATUS_FAILED) {
                                progress = INVALID
                                shouldContinue = false
                            } else {
                                // Set on every pass, so both pausing and resuming are picked up
                                // from the DownloadManager status.
                                setPauseStatus(status == DownloadManager.STATUS_PAUSED)
                                // Get total size only the first time when it's available
                                if (totalSize <= 0) {
                                    totalSize = getInt(getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                }
                                val downloadedSoFar = getInt(getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                // For example, 512 of 2048 bytes gives 25. A finished byte count
                                // while the download still reports running gives 99, so 100 is
                                // reported only once.
                                progress = when {
                                    // If download is complete, set progress to 100. Bytes can reach
                                    // the total while DownloadManager still reports the download
                                    // as running: polling goes on at 99 until it no longer does.
                                    downloadedSoFar == totalSize && totalSize > 0 && status != DownloadManager.STATUS_RUNNING -> {
                                        shouldContinue = false
                                        100
                                    }
                                    // Calculate progress only if we have a valid total size
                                    totalSize > 0 -> {
                                        (downloadedSoFar * 100.0 / totalSize).toInt().coerceAtMost(99)
                                    }
                                    else -> progress // Keep the current progress if we can't calculate new one
                                }
                            }
                            // The cursor is closed on every branch, including the exception path,
                            // before the next pass opens a new one.
                            close()
                        } else {
                            close()
                            shouldContinue = false
                            progress = INVALID
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        close()
                        shouldContinue = false
                        progress = INVALID
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                shouldContinue = false
                progress = INVALID
            }

            // Update UI with current progress
            updateDownloadProgress(progress)

            // Wait between progress checks
            if (shouldContinue) {
                // No wait after the final pass, so the coroutine ends as soon as 100 or -1 has
                // been reported.
                delay(PROGRESS_POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Fetches the product manifest into the manifest store path as productKey plus ".manifest". It
     * returns true only when at least one byte was written. Any exception leaves the result false
     * instead of propagating, so retryWithBackoff can try again.
     */
    suspend fun downloadTitleManifest() = withContext(Dispatchers.Default) {
        val manifestURL: String =
            TITLE_DOWNLOAD_BASE_URL.plus(productUUID.plus(File.separator))
        val manifestFileName: String = "$productKey$MANIFEST_EXTENSION"
        val manifestFilePath = "${TitleSchemaHelper.getTitleManifestStorePath(StandaloneApplication.getAppContext())}${File.separator}${productKey}${MANIFEST_EXTENSION}"
        var manifestFileDownloaded = false
        try {
            val responseBody = WebServiceManager.INSTANCE.downloadManifestAPITask(manifestURL, manifestFileName)
            val totalFileSize = responseBody?.body()?.contentLength()
            val bufferInputStream = responseBody?.body()?.byteStream()
            if (totalFileSize != null && bufferInputStream != null) {
                val manifestFile = File(manifestFilePath)
                // The old file is removed first because the stream below opens in append mode;
                // without the delete, new bytes would follow the previous contents.
                if (manifestFile.exists()) {
                    manifestFile.delete()
                }

                manifestFile.createNewFile()
                // Both streams are closed whether the copy ends or a read throws.
                bufferInputStream.use { FileOutputStream(manifestFilePath, true).use { outputStream ->
                    val data = ByteArray(1024)
                    var total = 0
                    var count = 0
                    var progress = 0
                    // The copy stops at the reported content length or at end of stream. When the
                    // length is unknown (-1), the loop does not run, nothing is written, and the
                    // result is false.
                    while (total < totalFileSize && count != -1) {
                        count = bufferInputStream.read(data)
                        if (count > -1) {
                            outputStream.write(data, 0, count)
                            total += count
                            val localProgress = total * 100 / totalFileSize
                            if (localProgress > progress) {
                                progress = localProgress.toInt()
                            }
                        }
                    }
                    outputStream.flush()
                    if(total > 0) manifestFileDownloaded = true
                } }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // Sent on success and on failure, once for each attempt.
        manifestDownloadStatus(manifestFileDownloaded)
        return@withContext manifestFileDownloaded
    }

    /**
     * Reports an update when there is no usable local timestamp, for example before the first
     * install, or when the remote one is larger. With local 100, remote 105 gives true, and remote
     * 100 gives false.
     */
    private suspend fun isEditionUpdate(): Boolean {
        return withContext(Dispatchers.Default) {
            // A missing local manifest returns true without contacting the server.
            val localManifestTimeStamp = getLocalManifestTimeStamp() ?: return@withContext true
            val remoteManifestTimeStamp: Long? = retryWithBackoff(
                isSuccess = { it != null }, // Stop retrying once a timestamp is read
                block = { getRemoteManifestTimeStamp() }
            )
            // A remote timestamp still null after the retries counts as no update.
            remoteManifestTimeStamp?.let { it > localManifestTimeStamp } == true
        }
    }

    /**
     * Queues the edition zip with DownloadManager and saves the returned id in the current entity.
     * A SecurityException, raised when the destination cannot be used, gets one retry with the
     * Downloads subdirectory. A second SecurityException cancels the download.
     */
    private fun downloadTitleZip(isRetry: Boolean = false){
        try {
            // Cleared before the request is built, so it is already false even if the enqueue then
            // fails.
            PrefUtils.setIndicesAvailable(false)
            val titleURL =
                TITLE_DOWNLOAD_BASE_URL + productUUID + File.separator + getEditionName() + ZIP_EXTENSION
            val titleZipName =
                getEditionName() + ZIP_EXTENSION
            Log.i(TAG, titleURL)
            val uri: Uri = Uri.parse(titleURL)
            val request: DownloadManager.Request = DownloadManager.Request(uri)
            request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
            request.setAllowedOverMetered(true)
            request.setAllowedOverRoaming(true)
            request.setRequiresCharging(false)
            request.setRequiresDeviceIdle(false)
            request.setTitle(StandaloneApplication.getAppContext().getString(R.string.longName))
            // The zip path built in validateDownloadedZip, checkZipSize and extractTitleZip must
            // match this destination: external files dir, parentContainer, then the zip name.
            request.setDestinationInExternalFilesDir(
                StandaloneApplication.getAppContext(),
                parentContainer,
                titleZipName
            )
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            val downloadId: Long = downloadManager.enqueue(request)
            // downloadTitleProgress, checkDownloadStatus and checkZipSize all query by this saved
            // id.
            PrefUtils.getCurrentDownloadEntity()?.also { it.downloadId = downloadId }?.let(PrefUtils::setCurrentDownloadEntity)
        }catch (se: SecurityException){
            // Changing parentContainer before the retry also moves where the later validation and
            // extraction look for the zip.
            if(!isRetry){
                parentContainer = Environment.DIRECTORY_DOWNLOADS
                downloadTitleZip(isRetry = true)
            }else{
                Log.e(TAG, "downloadTitleZip: unsupported destination path", se)
                downloadCancelled()
            }
        }
    }

    /**
     * Unzips the downloaded edition into the title store for the current user and purchase state,
     * and reports the outcome through extractComplete. Returns whether unzip finished without an
     * exception.
     */
    private suspend fun extractTitleZip(): Boolean {
        return withContext(Dispatchers.Default) {
            Log.d(TAG, "extractTitleZip()")
            val intent = Intent().apply {
                putExtra(EXTRACT_STATUS, EXTRACT_STATUS_PROGRESS)
                action = ACTION_EXTRACT
            }
            StandaloneApplication.getAppContext().sendBroadcast(intent)
            // Status 3 marks that extraction has started; extractComplete later overwrites it with
            // 5 or 2.
            PrefUtils.getCurrentDownloadEntity().apply { downloadStatus = 3 }.let(PrefUtils::setCurrentDownloadEntity)
            val absolutePath = StandaloneApplication.getAppContext()
                .getExternalFilesDir(parentContainer)?.path + File.separator + getEditionName() + ZIP_EXTENSION
            val targetDest = TitleSchemaHelper.getTitleStorePath(
                StandaloneApplication.getAppContext(), getUserId(), isPurchasedUser()
            )
            // The target directory is created here, which is why extractTitle runs this before the
            // edition manifest is written into it.
            FileUtils.checkAndCreateDirectory(targetDest)
            var extractStatus: Boolean
            try{
                ZipUtils.unzip(
                    StandaloneApplication.getAppContext(),
                    absolutePath, targetDest
                )
                // The zip is deleted only after a successful unzip; after a failure it is left in
                // place.
                FileUtils.deleteFile(absolutePath)
                extractStatus = true
            }catch (e: Exception){
                Log.e(TAG, "extractTitle()" + e.message)
                extractStatus = false
            }
            extractComplete(extractStatus)
            return@withContext extractStatus
        }
    }

    /**
     * Fetches the edition manifest, whose text is the timestamp getLocalManifestTimeStamp reads,
     * into the title store as the edition name plus ".manifest". An existing copy is deleted first
     * because the stream appends.
     */
    private suspend fun downloadTitleEditionManifest(): Boolean = withContext(Dispatchers.Default) {
        val titleEditionManifesURL: String = TITLE_DOWNLOAD_BASE_URL.plus(productUUID.plus(File.separator))
        val titleEditionManifestName: String = getEditionName().plus(MANIFEST_EXTENSION)
        val manifestFilePath = TitleSchemaHelper.getTitleStorePath(
            StandaloneApplication.getAppContext(),
            getUserId(), isPurchasedUser()
        ) + File.separator + getEditionName() + MANIFEST_EXTENSION
        var isSuccessful = false
        try {
            val responseBody = WebServiceManager.INSTANCE.downloadManifestAPITask(
                titleEditionManifesURL,
                titleEditionManifestName
            )
            val totalFileSize = responseBody?.body()?.contentLength()
            val bufferInputStream = responseBody?.body()?.byteStream()
            val manifestFile = File(manifestFilePath)
            if(manifestFile.exists()){
                manifestFile.delete()
            }
            manifestFile.createNewFile()
            // The file is closed on every path, and the body's stream whether the copy ends or a read throws.
            FileOutputStream(manifestFilePath, true).use { outputStream ->
                val data = ByteArray(1024)
                var total = 0
                var count = 0
                var progress = 0
                if (totalFileSize != null && bufferInputStream != null) {
                    bufferInputStream.use {
                        while (total < totalFileSize && count != -1) {
                            count = bufferInputStream.read(data)
                            if(count > -1){
                                outputStream.write(data, 0, count)
                                total += count
                                val localProgress = total * 100 / totalFileSize
                                if(localProgress > progress){
                                    progress = localProgress.toInt()
                                }
                            }
                        }
                    }
                    outputStream.flush()
                    // Set once the length and stream are both present and the copy loop ended
                    // without throwing; a copy that wrote zero bytes still counts here.
                    isSuccessful = true
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return@withContext isSuccessful
    }


    /**
     * Reads the whole remote edition manifest as text and parses it as a Long. It returns null
     * when the URL is malformed, the read fails, the body is empty or the text is not a plain
     * number.
     */
    internal fun getRemoteManifestTimeStamp() : Long? {
        val manifestURL: String = TITLE_DOWNLOAD_BASE_URL.plus(productUUID.plus(File.separator)).plus(
            getEditionName().plus(MANIFEST_EXTENSION)
        )

        var remoteManifestTimeStamp = ""
        try {
            remoteManifestTimeStamp= URL(manifestURL).readText()
        } catch(e: MalformedURLException) {
            e.printStackTrace()
        }catch(ex:IOException){
            ex.printStackTrace()
        }

        if(remoteManifestTimeStamp == ""){
            return null
        }

        return remoteManifestTimeStamp.toLongOrNull()
    }

    /**
     * Finds the edition manifest in the title store, removes newlines and parses the rest as a
     * Long. It returns null when there is no such file, the file is blank or unreadable, or the
     * text is not numeric.
     */
    private fun getLocalManifestTimeStamp(): Long? {
        val titleStorePath = TitleSchemaHelper.getTitleStorePath(
            StandaloneApplication.getAppContext(),
            getUserId(),
            isPurchasedUser()
        )
        try {
            val localManifestName =
                getLocalManifestFileName(titleStorePath, getEditionName())
            if (localManifestName != null) {
                val manifestContent = FileUtils.readFile(
                    StandaloneApplication.getAppContext(),
                    "$titleStorePath${File.separator}$localManifestName"
                ).replace("\n", "")
                Log.i(TAG , "manifestContent :: $manifestContent")
                // A file holding only whitespace counts as having no timestamp.
                if (manifestContent.trim { it <= ' ' } != "") {
                    return manifestContent.toLong()
                }
            }
        }catch (e: IOException){
            //Unable to read manifest file
        }catch (e: NumberFormatException){
            Log.e(TAG, "Exception :: " + e)
        }
        return null
    }

    /**
     * Returns the first regular file whose name contains both the edition name and ".manifest".
     * listFiles gives no guaranteed order, so with several matches which one wins depends on the
     * file system. For example, edition "abc.pro" matches "abc.pro.manifest" and also
     * "abc.pro2.manifest".
     */
    private fun getLocalManifestFileName(parentDirPath: String, edition: String): String? {
        val parentDir = File(parentDirPath)
        if (parentDir.exists() && parentDir.isDirectory) {
            parentDir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    val fileName = file.name
                    if (fileName.contains(edition) && fileName.contains(MANIFEST_EXTENSION)) {
                        return fileName
                    }
                }
            }
        }
        return null
    }

    /**
     * A receipt counts as present when the per-user Receipts directory under the manifest store
     * exists and holds at least one entry. Any exception while reading it is logged and treated as
     * no receipt.
     */
    private fun isReceiptAvailable(userId: String): Boolean {
        val receiptPath = (TitleSchemaHelper.getTitleManifestStorePath(StandaloneApplication.getAppContext())
                + File.separator + userId + File.separator + RECEIPT_DIR)
        try {
            val directory = File(receiptPath)
            if (directory.exists() && directory.isDirectory) {
                val listFiles = directory.listFiles()
                if (!listFiles.isNullOrEmpty()) {
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e("TAG", "Error in reading: ${e.localizedMessage}")
        }
        return false
    }

    /**
     * Returns the DownloadManager status of the saved download, or INVALID when there is no
     * matching row or the query returns a null cursor. Failure and pause reasons are only logged.
     */
    override fun checkDownloadStatus(): Int {
        val currentDownloadEntity = PrefUtils.getCurrentDownloadEntity()
        val query = DownloadManager.Query()
        // With no entity, id 0 is queried, which normally matches no row and so yields INVALID.
        query.setFilterById(currentDownloadEntity?.downloadId ?: 0)

        var status = INVALID
        val cursor: Cursor? = downloadManager.query(query)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // COLUMN_REASON holds the failure code for failed downloads and the pause code for
                // paused ones, so it is read once here and mapped in both branches.
                val failedReason =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                var failedReasonText = ""
                var pausedReasonText = ""
                when (status) {
                    DownloadManager.STATUS_FAILED -> {
                        when (failedReason) {
                            DownloadManager.ERROR_CANNOT_RESUME -> failedReasonText =
                                "ERROR_CANNOT_RESUME"

                            DownloadManager.ERROR_DEVICE_NOT_FOUND -> failedReasonText =
                                "ERROR_DEVICE_NOT_FOUND"

                            DownloadManager.ERROR_FILE_ALREADY_EXISTS -> failedReasonText =
                                "ERROR_FILE_ALREADY_EXISTS"

                            DownloadManager.ERROR_FILE_ERROR -> failedReasonText =
                                "ERROR_FILE_ERROR"

                            DownloadManager.ERROR_HTTP_DATA_ERROR -> failedReasonText =
                                "ERROR_HTTP_DATA_ERROR"

                            DownloadManager.ERROR_INSUFFICIENT_SPACE -> failedReasonText =
                                "ERROR_INSUFFICIENT_SPACE"

                            DownloadManager.ERROR_TOO_MANY_REDIRECTS -> failedReasonText =
                                "ERROR_TOO_MANY_REDIRECTS"

                            DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> failedReasonText =
                                "ERROR_UNHANDLED_HTTP_CODE"

                            DownloadManager.ERROR_UNKNOWN -> failedReasonText = "ERROR_UNKNOWN"
                        }
                        Log.d(TAG, "failedReason : $failedReasonText")
                    }
                    DownloadManager.STATUS_PAUSED -> {
                        when (failedReason) {
                            DownloadManager.PAUSED_QUEUED_FOR_WIFI -> pausedReasonText =
                                "PAUSED_QUEUED_FOR_WIFI"

                            DownloadManager.PAUSED_UNKNOWN -> pausedReasonText = "PAUSED_UNKNOWN"
                            DownloadManager.PAUSED_WAITING_FOR_NETWORK -> pausedReasonText =
                                "PAUSED_WAITING_FOR_NETWORK"

                            DownloadManager.PAUSED_WAITING_TO_RETRY -> pausedReasonText =
                                "PAUSED_WAITING_TO_RETRY"
                        }
                        Log.d(TAG, "pausedReason : $pausedReasonText")
                    }
                }
            }
            cursor.close()
        }
        return status;
    }

    /**
     * Accepts the zip only if the file exists and checkZipSize passes, then saves downloadStatus
     * 1. Otherwise it saves 2 and returns false, which leads downloadCompleted to cancel.
     */
    fun validateDownloadedZip(): Boolean {
        val currentDownloadEntity = PrefUtils.getCurrentDownloadEntity()
        val absolutePath = StandaloneApplication.getAppContext()
            .getExternalFilesDir(parentContainer)?.path + File.separator + getEditionName() + ZIP_EXTENSION
        if (FileUtils.checkIfExist(absolutePath)) {
            if (checkZipSize()) {
                currentDownloadEntity?.downloadStatus = 1
                PrefUtils.setCurrentDownloadEntity(currentDownloadEntity)
                return true
            }
            currentDownloadEntity?.downloadStatus = 2
            PrefUtils.setCurrentDownloadEntity(currentDownloadEntity)
        }else{
            currentDownloadEntity?.downloadStatus = 2
        }
        PrefUtils.setCurrentDownloadEntity(currentDownloadEntity)
        return false
    }

    /**
     * Compares the file size with DownloadManager's total size, both in whole KB from integer
     * division. For example, a total of 2,048,000 bytes is 2000 KB, and a 2,047,999-byte file is
     * 1999 KB, so it is rejected. A file smaller by less than one KB can still pass. Any
     * exception, including a missing row, counts as invalid.
     */
    private fun checkZipSize(): Boolean {
        var isZipValid = true
        var zipSize = 0
        var totalFileSize = 0
        val currentDownloadEntity = PrefUtils.getCurrentDownloadEntity()
        try {
            val absolutePath = StandaloneApplication.getAppContext()
                .getExternalFilesDir(parentContainer)?.path + File.separator + getEditionName() + ZIP_EXTENSION
            val file = File(absolutePath)

            val downloadQuery = DownloadManager.Query()
            downloadQuery.setFilterById(currentDownloadEntity?.downloadId?:0)
            val cursor = downloadManager.query(downloadQuery)
            // If there is no row, the getInt below throws, and the catch turns that into false.
            cursor.moveToFirst()
            totalFileSize = cursor.use {
                it.getInt(it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) / 1024
            }
            zipSize = (file.length() / 1024).toString().toInt()
            if(zipSize < totalFileSize){
                isZipValid = false
            }

        } catch (e: Exception) {
            e.printStackTrace()
            isZipValid = false
        }
        return isZipValid
    }

    companion object{
        /**
         * Delay between passes of downloadTitleProgress.
         */
        private const val PROGRESS_POLL_INTERVAL_MS = 500L
        /**
         * A getter, so VendorHosts.url is evaluated again on every access.
         */
        private val TITLE_DOWNLOAD_BASE_URL get() = VendorHosts.url("https://downloads.example/download/ota/lonestar/")
        private const val MANIFEST_EXTENSION = ".manifest"
        private const val ZIP_EXTENSION = ".zip"
        private const val RECEIPT_DIR = "Receipts"
        /**
         * Shared sentinel for failed progress and for a missing status row; it cannot clash with
         * DownloadManager status values, which are all positive.
         */
        const val INVALID = -1
        const val DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS"
        const val ACTION_DOWNLOAD_PAUSED = "com.telbeza.lonestar.action.PAUSED"
        const val ACTION_DOWNLOAD_RESUMED = "com.telbeza.lonestar.action.RESUMED"
        const val ACTION_DOWNLOAD_PROGRESS =
            "com.telbeza.lonestar.action.DOWNLOAD_PROGRESS"

        const val ACTION_DOWNLOAD_COMPLETE =
            "com.telbeza.lonestar.action.DOWNLOADED"

        const val ACTION_DOWNLOAD_CANCELLED =
            "com.telbeza.lonestar.action.CANCELLED"

        const val ACTION_TITLE_MANIFEST_DOWNLOAD =
            "com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD"

        const val MANIFEST_DOWNLOAD_STATUS = "MANIFEST_DOWNLOAD_STATUS"

        const val ACTION_EXTRACT =
            "com.telbeza.lonestar.action.ZIP_PROGRESS"
        const val EXTRACT_STATUS = "EXTRACT_STATUS"
        const val EXTRACT_STATUS_COMPLETE = "EXTRACT_STATUS_COMPLETE"
        const val EXTRACT_STATUS_PROGRESS = "EXTRACT_STATUS_PROGRESS"
        const val EXTRACT_STATUS_FAILED = "EXTRACT_STATUS_FAILED"
    }
}
