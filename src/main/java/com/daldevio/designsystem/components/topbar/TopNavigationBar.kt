package com.daldevio.designsystem.components.topbar
