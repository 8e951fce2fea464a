package com.cytario.ir.datastructures;

/**
 * One entry of a SelectDateManager; nothing reads a member of it.
 */
public class SelectDate {
}
