package com.lantato.tvc.structurebrowser.card.list.config;

/**
 * The configuration of a list page.
 */
public class ListConfig {
}
