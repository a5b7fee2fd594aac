package com.syrivan.app

import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.RuntimeControlRepository
import com.syrivan.app.data.repository.SyrivanRuntimeState

/**
 * No dispatcher switch here; the call runs on the caller's context.
 */
internal suspend fun loadSyrivanRuntime(): RemoteResult<SyrivanRuntimeState> = RuntimeControlRepository.getRuntime()
