/*
 * NEW_VERDION is the only version kind defined here.
 */
package com.melbetra.forest.base.entity

/**
 * 平台版本类型
 */
enum class VersionType {
    NEW_VERDION
}
