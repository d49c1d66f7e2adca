/*
 * A distinct type holding exactly BorrowGoodsGiveProduct's members, adding none.
 */
package com.dalviren.you.model;

public class ConfirmOrderGiveProduct extends BorrowGoodsGiveProduct{
}
