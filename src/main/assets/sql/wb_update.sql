CREATE INDEX IF NOT EXISTS idx_items_workbookId ON items (workbookId);
CREATE INDEX IF NOT EXISTS idx_options_itemId ON options (itemId);
CREATE INDEX IF NOT EXISTS idx_userAnswers_itemId ON userAnswers (itemId);
