package com.melbetra.forest.biz;

/**
 * 业务实现的基类
 */
public abstract class BaseBiz implements IBaseBiz {
}
