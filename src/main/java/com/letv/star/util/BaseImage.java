package com.letv.star.util;

/**
 * 只作为 FeedsActivity 里一个未使用字段的类型。
 */
public class BaseImage {
}
