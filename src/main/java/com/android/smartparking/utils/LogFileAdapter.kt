/*
 * Shows a list of File objects in a RecyclerView, one row per file with its name, size and
 * last-modified time, and passes the tapped File to the callback given to the constructor.
 * ListAdapter diffs each submitted list with LogFileDiffCallback, which matches rows by absolute
 * path and always rebinds matched rows.
 */
package com.android.smartparking.utils

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.smartparking.databinding.ItemLogFileBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志文件列表适配器
 * 用于显示日志文件列表
 */
class LogFileAdapter(
    private val onItemClick: (File) -> Unit
) : ListAdapter<File, LogFileAdapter.LogFileViewHolder>(LogFileDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogFileViewHolder {
        val binding = ItemLogFileBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LogFileViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: LogFileViewHolder, position: Int) {
        val logFile = getItem(position)
        holder.bind(logFile)
    }

    /**
     * 日志文件视图持有者
     */
    class LogFileViewHolder(
        private val binding: ItemLogFileBinding,
        private val onItemClick: (File) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder keeps its own formatter in the device's default locale, reused across every
         * bind of that holder.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        fun bind(logFile: File) {
            binding.tvFileName.text = logFile.name
            // Size and time are read from disk at bind time, so they reflect the file as it is
            // when the row is shown.
            binding.tvFileSize.text = formatFileSize(logFile.length())
            binding.tvFileTime.text = dateFormat.format(Date(logFile.lastModified()))
            
            // The listener is replaced on each bind, so a recycled row reports the file it now
            // shows.
            binding.root.setOnClickListener {
                onItemClick(logFile)
            }
        }

        /**
         * 格式化文件大小
         */
        private fun formatFileSize(size: Long): String {
            // Integer division truncates: 1536 bytes shows "1 KB" and 5,000,000 bytes shows "4
            // MB".
            return when {
                size < 1024 -> "${size} B"
                size < 1024 * 1024 -> "${size / 1024} KB"
                else -> "${size / (1024 * 1024)} MB"
            }
        }
    }

    /**
     * DiffUtil回调，用于优化列表更新
     */
    private class LogFileDiffCallback : DiffUtil.ItemCallback<File>() {
        override fun areItemsTheSame(oldItem: File, newItem: File): Boolean {
            // Two File objects count as the same row when their absolute paths match, even if they
            // are different instances.
            return oldItem.absolutePath == newItem.absolutePath
        }

        override fun areContentsTheSame(oldItem: File, newItem: File): Boolean {
            // Both items read the same file on disk, so the size and time a row shows can't be
            // told from the new ones: a refreshed row is always rebound.
            return false
        }
    }
}
